/*
 * Owns the SQLite file that keeps device records, one row per device id, with MAC, authority and
 * device data columns. SQLiteOpenHelper calls onCreate for a new file and onUpgrade for an older
 * one, and onUpgrade walks every version step in order, so an old file is carried through each
 * later migration. The two data migrations first read the rows they can parse into memory and
 * close the cursor. They then rewrite each row with an insert that replaces the existing row for
 * that device id. safeReadableDatabase and safeWritableDatabase turn open failures into null, so
 * callers must check for it.
 */
package com.oplus.mydevices.sdk

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.oplus.mydevices.sdk.device.DeviceInfo
import com.oplus.mydevices.sdk.utils.Cryptor
import com.oplus.mydevices.sdk.utils.LogUtils2

class DeviceInfoDbOpenHelper(
    context: Context, name: String, factory: SQLiteDatabase.CursorFactory?,
    version: Int
) : SQLiteOpenHelper(context, name, factory, version) {

    companion object {
        private const val TAG = "DeviceInfoDbOpenHelper"

        private const val DEVICE_INFO_TABLE_NAME = "device_info_table_new"
        private const val DEVICE_ID = "device_id"
        private const val DEVICE_MAC = "device_mac"
        private const val AUTHORITY = "authority"
        private const val DEVICE_DATA = "device_data"
        /**
         * The unique(device_id) constraint lets the migrations' CONFLICT_REPLACE inserts overwrite
         * a device's row instead of adding a second one; SQLite does this by deleting the old row,
         * so the replacement gets a new _id.
         */
        private const val CREATE_DEVICE_INFO_TABLE_NEW =
            "create table device_info_table_new(_id integer primary key autoincrement, device_id text, device_mac text, authority text, device_data text, unique(device_id))"
        private const val DROP_DEVICE_INFO_TABLE_NEW = "drop table if exists device_info_table_new"

        /**
         * 从3升级到4的DB迁移
         *
         * [DeviceInfo] 迁移加密实现
         */
        private fun upgradeFrom3To4(db: SQLiteDatabase) {
            LogUtils2.logInfo(TAG, "db upgrade from 3 to 4")
            // Rows are collected first and written only after the cursor is closed, so the table
            // is not modified while it is being iterated; rows whose data does not parse are left
            // out and stay in the table unchanged.
            val dataList = mutableListOf<Pair<DeviceInfo, String?>>()
            var cursor: Cursor? = null
            try {
                cursor = db.query(DEVICE_INFO_TABLE_NAME, null, null, null, null, null, null)
                LogUtils2.logDebug(TAG, "migrateOldData count: ${cursor?.count}")
                if (cursor?.moveToFirst() == true) {
                    do {
                        val data: String? = DeviceRecords.string(cursor, DEVICE_DATA)
                        val authority: String? = DeviceRecords.string(cursor, AUTHORITY)
                        val deviceInfo = DeviceRecords.fromJson(data)
                        deviceInfo?.let { dataList.add(deviceInfo to authority) }
                    } while (cursor.moveToNext())
                }
            } catch (e: Exception) {
                // A query failure part way through keeps the rows already collected, and those are
                // still rewritten below.
                LogUtils2.logException(TAG, "query error!", e)
            } finally {
                cursor?.close()
            }

            dataList.forEach { (deviceInfo, authority) ->
                val values = ContentValues()
                // The MAC is encrypted with a null second argument, while the data JSON is
                // encrypted with the device id; upgradeFrom4To5 passes the row's device_id to
                // decrypt for the same reason.
                val mac = Cryptor.codec.encrypt(deviceInfo.macAddress, null)
                val data = Cryptor.codec.encrypt(DeviceRecords.toJson(deviceInfo), deviceInfo.deviceId)
                values.put(DEVICE_ID, deviceInfo.deviceId)
                values.put(DEVICE_MAC, mac.text())
                values.put(AUTHORITY, authority)
                values.put(DEVICE_DATA, data.text())
                // A failed insert is logged and skipped, so one bad row does not stop the others;
                // Throwable is caught here, not just Exception.
                try {
                    db.insertWithOnConflict(DEVICE_INFO_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE)
                } catch (throwable: Throwable) {
                    LogUtils2.logError(TAG, "insert error")
                }
            }
        }

        /**
         * 从4升级到5的DB迁移
         */
        private fun upgradeFrom4To5(db: SQLiteDatabase) {
            LogUtils2.logInfo(TAG, "db upgrade from 4 to 5")
            val dataList = mutableListOf<Triple<DeviceInfo, String?, String?>>()
            var cursor: Cursor? = null
            try {
                cursor = db.query(DEVICE_INFO_TABLE_NAME, null, null, null, null, null, null)
                LogUtils2.logDebug(TAG, "migrateOldData count: ${cursor?.count}")
                if (cursor?.moveToFirst() == true) {
                    do {
                        val id: String? = DeviceRecords.string(cursor, DEVICE_ID)
                        val data: String? = DeviceRecords.string(cursor, DEVICE_DATA)
                        val authority: String? = DeviceRecords.string(cursor, AUTHORITY)
                        // The stored data is decrypted with the row's own device_id column only to
                        // check that it parses; the row is then rewritten with the same stored
                        // data string and a MAC value taken from DeviceRecords.mac of the parsed
                        // device.
                        val decryptData = Cryptor.codec.decrypt(DeviceRecords.split(data), id)
                        // Rows whose decrypted data is blank or does not parse are skipped
                        val parsed: Any? = if (decryptData.isBlank()) {
                            null
                        } else {
                            try {
                                // A fresh Gson that writes nulls and leaves HTML characters
                                // unescaped is built per row; any parse exception becomes null, so
                                // that row is skipped.
                                GsonBuilder().serializeNulls().disableHtmlEscaping().create().fromJson<DeviceInfo>(decryptData, object : TypeToken<DeviceInfo>() {}.type)
                            } catch (e: Exception) {
                                null
                            }
                        }
                        val deviceInfo = parsed as DeviceInfo?
                        deviceInfo?.let { dataList.add(Triple(deviceInfo, data, authority)) }
                    } while (cursor.moveToNext())
                }
            } catch (e: Exception) {
                LogUtils2.logException(TAG, "query error!", e)
            } finally {
                cursor?.close()
            }
            dataList.forEach { (deviceInfo, data, authority) ->
                val values = ContentValues()
                // The rewritten row is keyed by the id inside the parsed data, not by the
                // device_id column read above.
                values.put(DEVICE_ID, deviceInfo.deviceId)
                values.put(DEVICE_MAC, DeviceRecords.mac(deviceInfo.macAddress))
                values.put(DEVICE_DATA, data)
                values.put(AUTHORITY, authority)
                try {
                    db.insertWithOnConflict(DEVICE_INFO_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE)
                } catch (throwable: Throwable) {
                    LogUtils2.logError(TAG, "insert error")
                }
            }
        }
    }

    /**
     * Opens the database for reading.
     *
     * @return database instance, or null if opening it failed
     */
    fun safeReadableDatabase(): SQLiteDatabase? {
        // Any exception from opening, creating or upgrading the file is logged under the fixed tag
        // only when LogUtils2.logLevel is at or below Log.ERROR, and null is returned instead of
        // the exception being rethrown.
        return try {
            readableDatabase
        } catch (e: Exception) {
            val msg = "open readable db error: ${e.message}"
            if (LogUtils2.logLevel <= Log.ERROR) {
                Log.e("MyDevices.SDK.", msg)
            }
            null
        }
    }

    /**
     * Opens the database for reading and writing.
     *
     * @return database instance, or null if opening it failed
     */
    fun safeWritableDatabase(): SQLiteDatabase? {
        // Handled like safeReadableDatabase: callers get null rather than an exception and must
        // skip the write themselves.
        return try {
            writableDatabase
        } catch (e: Exception) {
            val msg = "open writable db error: ${e.message}"
            if (LogUtils2.logLevel <= Log.ERROR) {
                Log.e("MyDevices.SDK.", msg)
            }
            null
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        LogUtils2.logInfo(TAG, "onCreate")
        // A fresh file gets the newest schema directly, so none of the migrations run for it.
        db.execSQL(CREATE_DEVICE_INFO_TABLE_NEW)
        LogUtils2.logInfo(TAG, "onCreate end")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        LogUtils2.logInfo(TAG, "onUpgrade, oldVersion:$oldVersion; newVersion:$newVersion")
        // The try wraps the whole loop, so an exception in one step skips all later steps, and the
        // helper still records newVersion because onUpgrade returns normally.
        try {
            // Each iteration upgrades from version to version + 1: with oldVersion 2 and
            // newVersion 5, steps 2, 3 and 4 run, so the table is recreated empty and the two
            // later rewrites then find no rows.
            for (version in oldVersion until newVersion) {
                when (version) {
                    // Step 1 to 2 only logs and changes no schema.
                    1 -> {
                        // DB v1升级到2
                        LogUtils2.logInfo(TAG, "db upgrade from 1 to 2")
                    }

                    2 -> {
                        // DB v2升级到3
                        LogUtils2.logInfo(TAG, "db upgrade from 2 to 3")
                        // Dropping and recreating the table discards every stored device.
                        db.execSQL(DROP_DEVICE_INFO_TABLE_NEW)
                        db.execSQL(CREATE_DEVICE_INFO_TABLE_NEW)
                    }

                    3 -> {
                        // 从3升级到4的DB迁移
                        upgradeFrom3To4(db)
                    }

                    4 -> {
                        // 从4升级到5的DB迁移
                        upgradeFrom4To5(db)
                    }

                    else -> {
                        // Any step number outside 1 to 4 only logs a warning and changes nothing.
                        LogUtils2.logWarning(TAG, "Invalid version upgrade")
                    }
                }
            }
        } catch (e: Exception) {
            LogUtils2.logError(TAG, "error:${e.message}")
        }
        LogUtils2.logInfo(TAG, "onUpgrade end")
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Overriding without calling super keeps a downgrade from throwing the default
        // SQLiteException; the schema and rows are left as they are.
        LogUtils2.logWarning(TAG, "onDowngrade")
    }
}
