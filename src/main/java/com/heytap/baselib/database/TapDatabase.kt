/*
 * Wraps one SQLite database described by a DbConfig: the entity classes are registered with an
 * EntityParser, whose table and column metadata drive both the data calls and the schema work.
 * Each data call gets the database from the helper and turns a failure into a log entry plus a
 * null, zero or no result, while SQLiteDowngradeException is rethrown every time. runInTransaction
 * lends the caller a TransactionDatabase on the same open database and parser, and marks the
 * transaction successful only when the callback returns true. OpenHelperCallback creates tables
 * then indexes, adds newer tables and columns on upgrade, and passes downgrades to the configured
 * MigrationPolicy.
 */
package com.heytap.baselib.database

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.text.TextUtils
import androidx.core.view.s0_2
import com.heytap.baselib.database.utils.SQLiteDowngradeException
import framework.DatabaseHelper
import framework.RawDatabase
import app.log.LogHelper
import app.meta.EntityParser
import app.meta.TypeInfoProvider
import app.ui.TextOptions
import sqlite.SqlDatabase
import sqlite.SqlOpenHelper
import java.util.concurrent.Executors
import kotlin.LazyThreadSafetyMode
import kotlin.reflect.q_2

class TapDatabase constructor(
    context: Context,
    config: DbConfig
) : ITapDatabase {
    /**
     * Kept after construction because OpenHelperCallback.onDowngrade reads its downgradeHandler.
     */
    private val config: DbConfig
    /**
     * Single metadata source: the data calls, TransactionDatabase and OpenHelperCallback all read
     * table names, create SQL and column versions from this one instance.
     */
    private val parser: EntityParser = EntityParser()
    /**
     * Created once in init; every call asks it for a writable or readable database rather than
     * keeping its own handle.
     */
    private val openHelper: DatabaseHelper

    init {
        this.config = config
        var ctx: Context? = context
        // An Activity is swapped for its application context so the long-lived helper does not
        // keep the Activity alive; any other context is used as given.
        if (ctx is Activity) {
            ctx = ctx.applicationContext
        }
        // Registration fills the parser's table and column maps that onCreate and onUpgrade
        // iterate, so it runs before the helper is built and before any call can open the
        // database.
        parser.registerTables(config.entityClasses)
        openHelper = createOpenHelper(
            ctx,
            config.dbName,
            config.version
        )
    }


    private fun createOpenHelper(context: Context?, name: String, version: Int): DatabaseHelper {
        val callback = OpenHelperCallback(version)
        // A null context fails here with IllegalArgumentException carrying this message, so
        // constructing TapDatabase throws instead of creating a helper.
        requireNotNull(context) { "Must set a non-null context to create the configuration." }
        val builder = SqlOpenHelper.Configuration(context, name, callback)
        return createOpenHelperFromBuilder(builder)
    }

    private fun createOpenHelperFromBuilder(builder: SqlOpenHelper.Configuration): DatabaseHelper {
        // Only context, name and callback are carried over from the configuration; the fourth
        // argument is always false.
        return DatabaseHelper(
            builder.context, builder.name, builder.callback,
            false
        )
    }

    fun checkConfig() {
    }

    override fun insert(entityList: List<Any>, insertType: ITapDatabase.InsertType): Array<Long>? {
        checkConfig()
        try {
            val db = openHelper.getWritableDatabase()
            // The result of s0_2.o is returned unchanged; any failure other than
            // SQLiteDowngradeException is logged and yields null.
            return s0_2.o(parser, db, entityList, insertType)
        } catch (e: Exception) {
            if (e is SQLiteDowngradeException) {
                throw e
            }
            LogHelper.log(null, e, 3)
            return null
        }
    }

    override fun update(values: ContentValues?, clause: String?, type: Class<*>?) {
        checkConfig()
        try {
            val db = openHelper.getWritableDatabase()
            // A class with no registered table gives an empty or null name, and then nothing is
            // updated and nothing is logged.
            val tableName = parser.getTableName(type)
            if (!TextUtils.isEmpty(tableName)) {
                // The inner catch covers only the update statement and swallows everything; the
                // outer one covers opening the database and the table lookup, and is the only one
                // that rethrows SQLiteDowngradeException.
                try {
                    // conflict algorithm 5: replace
                    db.update(tableName, 5, values, clause, null)
                } catch (e: Exception) {
                    LogHelper.log(null, e, 3)
                }
            }
        } catch (e: Exception) {
            if (e is SQLiteDowngradeException) {
                throw e
            }
            LogHelper.log(null, e, 3)
        }
    }

    /**
     * Returns the count db.delete reports, or 0 when the class has no table name or the call
     * fails, so 0 alone does not show whether an error occurred.
     */
    fun delete(classType: Class<*>?, clause: String?): Int {
        checkConfig()
        try {
            val db = openHelper.getWritableDatabase()
            val tableName = parser.getTableName(classType)
            if (!TextUtils.isEmpty(tableName)) {
                return db.delete(tableName, clause, null)
            }
        } catch (e: Exception) {
            if (e is SQLiteDowngradeException) {
                throw e
            }
            LogHelper.log(null, e, 3)
        }
        return 0
    }

    /**
     * The statement runs unchanged on the writable database; errors are logged and nothing is
     * returned, so callers cannot detect a failed statement.
     */
    override fun execSql(sql: String) {
        checkConfig()
        try {
            val db = openHelper.getWritableDatabase()
            db.execSQL(sql)
        } catch (e: Exception) {
            if (e is SQLiteDowngradeException) {
                throw e
            }
            LogHelper.log(null, e, 3)
        }
    }

    override fun <T : Any> queryEntities(
        queryParam: TextOptions,
        classType: Class<T>
    ): ArrayList<T>? {
        checkConfig()
        try {
            // Reads use the readable database; the list comes from s0_2.m, and null means the
            // query failed and was logged.
            val db = openHelper.getReadableDatabase()
            return s0_2.m(parser, classType, db, queryParam)
        } catch (e: Exception) {
            if (e is SQLiteDowngradeException) {
                throw e
            }
            LogHelper.log(null, e, 3)
        }
        return null
    }

    /**
     * Opening the database and beginning the transaction happen inside the try, so an exception
     * from the callback is logged and skips setTransactionSuccessful. The finally block hands db
     * to q_2.n whenever a database was obtained, including after a failure or a false result, and
     * before a SQLiteDowngradeException leaves the method.
     */
    fun runInTransaction(transaction: TransactionCallback) {
        var db: SqlDatabase? = null
        try {
            db = openHelper.getWritableDatabase()
            if (db != null) {
                db.beginTransaction()
                val result = transaction.onTransaction(TransactionDatabase(db, parser))
                // Only a true return marks the transaction successful; false leaves it unmarked.
                if (result) {
                    db.setTransactionSuccessful()
                }
            }
        } catch (e: Exception) {
            if (e is SQLiteDowngradeException) {
                throw e
            }
            LogHelper.log(null, e, 3)
        } finally {
            if (db != null) {
                q_2.n(db)
            }
        }
    }

    fun queryRows(
        queryParam: TextOptions
    ): ArrayList<MutableMap<String, String>>? {
        checkConfig()
        try {
            val db = openHelper.getReadableDatabase()
            // Each row comes back as a String-to-String map built by s0_2.l; null signals a logged
            // failure.
            return s0_2.l(parser, db, queryParam)
        } catch (e: Exception) {
            if (e is SQLiteDowngradeException) {
                throw e
            }
            LogHelper.log(null, e, 3)
        }
        return null
    }

    fun count(classType: Class<*>, clause: String?): Int {
        checkConfig()
        try {
            val db = openHelper.getReadableDatabase()
            // The count comes from s0_2.r with the class and clause; a logged failure returns 0,
            // the same value as a genuine zero count.
            return s0_2.r(db, parser, classType, clause)
        } catch (e: Exception) {
            if (e is SQLiteDowngradeException) {
                throw e
            }
            LogHelper.log(null, e, 3)
        }
        return 0
    }

    /**
     * Runs statements on the database runInTransaction already opened, with no reopening or
     * downgrade checks. insert, queryEntities and delete have no catch, so their exceptions reach
     * runInTransaction, which logs them and skips setTransactionSuccessful; update and execSql log
     * and swallow their own errors, so the callback can still return true after one of them
     * failed.
     */
    inner class TransactionDatabase(private val database: SqlDatabase, mParser: EntityParser) :
        ITapDatabase {
        /**
         * The EntityParser is held through its TypeInfoProvider type, which is enough for
         * getTableName and the s0_2 calls below.
         */
        private val parser: TypeInfoProvider = mParser

        override fun insert(
            entityList: List<Any>,
            insertType: ITapDatabase.InsertType
        ): Array<Long>? {
            return s0_2.o(parser, database, entityList, insertType)
        }

        override fun update(values: ContentValues?, clause: String?, type: Class<*>?) {
            val tableName = parser.getTableName(type)
            if (!TextUtils.isEmpty(tableName)) {
                try {
                    database.update(tableName, 5, values, clause, null)
                } catch (e: Exception) {
                    LogHelper.log(null, e, 3)
                }
            }
        }

        override fun execSql(sql: String) {
            try {
                database.execSQL(sql)
            } catch (e: Exception) {
                LogHelper.log(null, e, 3)
            }
        }

        override fun <T : Any> queryEntities(
            queryParam: TextOptions,
            classType: Class<T>
        ): ArrayList<T>? {
            return s0_2.m(parser, classType, database, queryParam)
        }

        fun delete(classType: Class<*>?, clause: String?): Int {
            val tableName = parser.getTableName(classType)
            // An unregistered class deletes nothing and returns 0.
            return if (TextUtils.isEmpty(tableName)) 0 else database.delete(tableName, clause, null)
        }
    }

    inner class OpenHelperCallback constructor(version: Int) :
        SqlOpenHelper.Callback(version) {
        /**
         * All CREATE TABLE statements are collected and run before any index, because an index
         * needs its table to exist. Each statement has its own try, so one failure is logged and
         * the rest still run.
         */
        override fun onCreate(db: RawDatabase) {
            val tables = ArrayList<String>()
            for (entry in parser.mDbTableMap.entries) {
                val tableSql = parser.getCreateTableSql(entry.key)
                // Tables for which the parser returns no create SQL are skipped.
                if (tableSql != null) {
                    tables.add(tableSql)
                }
            }
            tables.forEach {
                try {
                    db.execSQL(it)
                } catch (e: Exception) {
                    LogHelper.log(null, e, 3)
                }
            }
            val indexes = ArrayList<String>()
            for (entry in parser.mDbTableMap.entries) {
                val tableInfo = entry.value
                // A table with no name gets no indexes.
                val tableName = tableInfo.tableName ?: continue
                val indices = tableInfo.indices
                if (indices.isEmpty()) {
                    continue
                }
                // Each index's value lists its columns, and the name joins them after the table:
                // table user with columns name and age gives index_user_name_age and CREATE INDEX
                // IF NOT EXISTS index_user_name_age ON user(name, age).
                for (index in indices) {
                    val columns = ArrayList<String>()
                    val indexNameBuilder = StringBuilder()
                    indexNameBuilder.append("index_$tableName")
                    for (column in index.value) {
                        indexNameBuilder.append("_$column")
                        columns.add(column)
                    }
                    val indexName = indexNameBuilder.toString()
                    // An empty table name produces no statement; an index with no columns gets a
                    // statement without a column list.
                    val indexSql: String? = if (tableName.isEmpty()) {
                        null
                    } else {
                        val sqlBuilder = StringBuilder()
                        // IF NOT EXISTS lets the statement run again without failing when the
                        // index is already there.
                        sqlBuilder.append("CREATE INDEX IF NOT EXISTS $indexName ON $tableName")
                        if (columns.isNotEmpty()) {
                            sqlBuilder.append("(")
                            columns.forEachIndexed { position, column ->
                                if (position == 0) {
                                    sqlBuilder.append(column)
                                } else {
                                    sqlBuilder.append(", $column")
                                }
                            }
                            sqlBuilder.append(")")
                        }
                        sqlBuilder.toString()
                    }
                    if (indexSql != null) {
                        indexes.add(indexSql)
                    }
                }
            }
            indexes.forEach {
                try {
                    db.execSQL(it)
                } catch (e: Exception) {
                    LogHelper.log(null, e, 3)
                }
            }
        }

        override fun onUpgrade(db: RawDatabase, oldVersion: Int, newVersion: Int) {
            // Equal or falling versions add nothing here.
            if (oldVersion >= newVersion) {
                return
            }
            val updateSql = ArrayList<String>()
            val tableMap = parser.mDbTableMap
            for (entry in tableMap.entries) {
                val key = entry.key
                var alterSql: ArrayList<String>? = null
                // tables added after the old version are created whole
                if (entry.value.version > oldVersion) {
                    val createSql = parser.getCreateTableSql(key)
                    if (createSql != null) {
                        updateSql.add(createSql)
                    }
                    // The full create SQL already covers every column, so no alter statements are
                    // built for this table.
                    continue
                }
                val tableInfo = tableMap[key]
                if (tableInfo != null) {
                    val tableName = tableInfo.tableName
                    if (!TextUtils.isEmpty(tableName)) {
                        // Column metadata is looked up with the same key as the table map; a table
                        // with no entry gets no alter statements.
                        val columns = parser.columnMap[key]
                        if (columns != null) {
                            alterSql = ArrayList()
                            for ((columnKey, column) in columns) {
                                // Only columns newer than oldVersion are added: with oldVersion 2,
                                // a column at version 3 gets an alter statement and one at version
                                // 2 is skipped as already present.
                                if (TextUtils.isEmpty(columnKey) || column.version <= oldVersion) {
                                    continue
                                }
                                // Builds alter table <table> add column <column> <type>, with
                                // default <value> appended only when getDefaultValue returns
                                // non-null.
                                val builder = StringBuilder("alter table ")
                                builder.append(tableName)
                                builder.append(" add column ")
                                builder.append(column.columnName)
                                builder.append(" ")
                                builder.append(EntityParser.getColumnType(column.type))
                                val defaultValue = EntityParser.getDefaultValue(column.type, column.defaultValue)
                                if (defaultValue != null) {
                                    builder.append(" default ")
                                    builder.append(defaultValue)
                                }
                                alterSql.add(builder.toString())
                                // alter table cannot add a unique column, so uniqueness comes from an index
                                if (column.isUnique) {
                                    // For table user and unique column email this gives index
                                    // unique_user_email on user(email).
                                    alterSql.add("CREATE UNIQUE INDEX IF NOT EXISTS unique_${tableName}_${column.columnName} ON $tableName(${column.columnName})")
                                }
                            }
                        }
                    }
                }
                if (alterSql != null && alterSql.isNotEmpty()) {
                    updateSql.addAll(alterSql)
                }
            }
            // Statements run in table-map order, each in its own try, so a failed create or alter
            // is logged and later ones still run.
            val sql = if (updateSql.isEmpty()) null else updateSql.toTypedArray()
            sql?.forEach {
                try {
                    db.execSQL(it)
                } catch (e: Exception) {
                    LogHelper.log(null, e, 3)
                }
            }
        }

        override fun onDowngrade(db: RawDatabase, oldVersion: Int, newVersion: Int) {
            // Downgrades are left entirely to the MigrationPolicy from DbConfig; the two-argument
            // DbConfig constructor supplies a new default one.
            val downgrade = config.downgradeHandler
            downgrade.onDowngrade(db, oldVersion, newVersion)
        }
    }

    private companion object {
        private val sExecutor by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { Executors.newSingleThreadExecutor() }
    }
}
