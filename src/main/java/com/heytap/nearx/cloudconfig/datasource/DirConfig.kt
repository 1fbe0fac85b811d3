/*
 * Lays out on-disk storage for cloud config data per product, process, environment and condition
 * set, and records config versions in a private SharedPreferences file. The init block derives the
 * directory name, database prefix and preference key, and the directories are created lazily on
 * first access. filePath builds paths for database, file, directory and temporary sources.
 * validateLocalConfigs scans what exists on disk, keeps the newest version of each config id and
 * deletes older copies. clearConfig and clearOtherConditionsConfig remove data for one config or
 * for other condition sets, and the network-change state is a plain mutable field held here.
 */
package com.heytap.nearx.cloudconfig.datasource

import android.content.Context
import com.heytap.nearx.cloudconfig.Env
import com.heytap.nearx.cloudconfig.api.IFilePath
import com.heytap.nearx.cloudconfig.bean.ConfigData
import com.heytap.nearx.cloudconfig.util.LogUtils
import com.heytap.nearx.cloudconfig.util.ProcessProperties
import com.heytap.nearx.cloudconfig.util.md5
import logging.Logger
import java.io.File
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class DirConfig(
  private val context: Context,
  env: Env = Env.TEST,
  productId: String,
  configRootDir: String,
  conditions: String,
  private val logger: Logger? = null,
  private val networkChangeUpdateSwitch: Boolean,
  processName: String = ""
) : IFilePath {

    companion object {
        private const val SHARED_PREF = "shared_prefs"
        private const val NEARX = "Nearx"
        private const val CONFIG_DEFAULT = "CloudConfig@Nearx"
        private const val PRODUCT_KEY = "ProductVersion"
        private const val DIMEN_KEY = "ConditionsDimen"
        private const val DIR_FILE = "files"
        private const val DIR_TEMP = "temp"
        private const val DIR_DATABASE = "database"
        /**
         * Matches cached file-source names such as "Nearx_abc-1@3": the Nearx prefix, an id of
         * letters, digits, '_' or '-', then '@' and a numeric version.
         */
        internal val REGEX = ("^$NEARX" + "_" + """[A-Za-z0-9_-]+@\d+$""").toRegex()
    }

    /**
     * Built as "productId_processName", with "_test" appended in debug environments, e.g.
     * "p1_app_test"; it names the root cache directory and is part of every database prefix.
     */
    private val configDirName: String

    private val databasePrefix: String

    /**
     * "Nearx" followed by the md5 of the conditions string, so each condition set gets its own
     * subdirectory and database namespace.
     */
    private val conditionDirName: String

    private val sharePreferenceKey: String

    private val spConfig by lazy {
        context.getSharedPreferences(sharePreferenceKey, Context.MODE_PRIVATE)
    }

    /**
     * Starts at -1 in init and is only changed through setNetWorkChangeState.
     */
    private var networkChangeState: Int
    private fun print(message: String, tag: String = "DirData") {
        logger?.apply {
            log(tag, message)
        }
    }

    private val sharedPreferenceDir: File by lazy {
        File(context.dataDir, SHARED_PREF)
    }

    // cache dir
    private val configDir: File by lazy {
        val file: File

        // A custom root is used only if the directory exists or can be created; otherwise the
        // app's private getDir directory with the same name is used.
        file = if (configRootDir.isNotEmpty()) {
            File(configRootDir + File.separator + configDirName)
                .also {
                    if (it.exists() || it.mkdirs())
                        return@lazy it
                    print("create Dir[$it] failed.., use Default Dir")
                    return@lazy context.getDir(configDirName, Context.MODE_PRIVATE)
                }
        } else {
            context.getDir(configDirName, Context.MODE_PRIVATE)
        }
        file
    }

    private val conditionDir: File by lazy {
        // Uses mkdir rather than mkdirs, so it relies on configDir already existing, which
        // evaluating configDir above ensures.
        val file = File("$configDir${File.separator}$conditionDirName")
        if (!file.exists()) {
            file.mkdir()
        }
        file
    }

    private val fileConfigDir: File by lazy {
        File("${conditionDir}${File.separator}$DIR_FILE").also {
            if (!it.exists()) {
                it.mkdir()
            }
        }
    }

    private val tempConfigDir: File by lazy {
        val dir = File("$conditionDir${File.separator}$DIR_TEMP")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        dir
    }

    private fun clearSharePreferenceCache(name: String) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().apply {
            clear()
            commit()
        }
    }

    private fun configInfo(type: Int, file: File): Pair<String, Int> {
        // '@' is used as the only separator, so the file name can not contains '@'
        val fileName = file.name
        // types 2 (file) and 3 (directory) carry no database prefix
        val prefix = if (type == 2 || type == 3)
            "${NEARX}_"
        else
            databasePrefix
        // Strips the prefix and splits on '@': a type-2 "Nearx_abc@5" gives ("abc", 5). A
        // non-numeric version becomes 0, and any middle parts from extra '@' are dropped.
        val parts = fileName.substring(prefix.length).split("@")
        return Pair(parts.first(), parts.last().toIntOrNull() ?: 0)
    }

    // ---------------- collection method ------------------

    internal fun configVersion(configId: String, default: Int = 0) =
        spConfig.getInt(configId, default)

    /**
     * Unlike the lazy tempConfigDir, this checks on every call, so the temp directory is recreated
     * if it was deleted in the meantime.
     */
    private fun createTempConfigDir(): File {
        val dir = File("$conditionDir${File.separator}$DIR_TEMP")
        if (!dir.exists())
            dir.mkdirs()
        return dir
    }

    private fun deleteConfig(type: Int, file: File) {
        // type 1 is a database source
        if (type == 1) {
            context.deleteDatabase(file.name)
        } else {
            deleteFile(file)
        }
    }

    private fun deleteFile(file: File) {
        // Children are deleted first because File.delete fails on a non-empty directory.
        if (file.isDirectory) {
            file.listFiles()?.forEach {
                deleteFile(it)
            }
        }
        file.delete()
    }

    /**
     * If the id is new, it is recorded. If the list holds an older version, e.g. abc@3 when abc@5
     * is found, the old source is deleted and the newer entry is inserted at index 0, so the later
     * dedupe keeps it over the stale entry. Otherwise the scanned source is the equal or older one
     * and is deleted.
     */
    private fun validateConfig(type: Int, configList: MutableList<ConfigData>, file: File) {
        val (configId, version) = configInfo(type, file)
        val match = configList.find { it.configId == configId }
        if (match == null) {
            configList.add(ConfigData(configId, type, version))
        } else {
            if (match.configVersion < version) {
                val oldFile = File(filePath(configId, match.configVersion, type))
                deleteConfig(type, oldFile)
                print("delete old data source($type): $oldFile")
                configList.add(0, ConfigData(configId, type, version))
            } else {
                print("delete old data source($type): ${match}")
                deleteConfig(type, file)
            }
        }
    }

    // ---------------- outside API ------------------

    internal fun clearConfig(configId: String, type: Int, configFile: File) {
        // Databases are matched by name across every version of this id under the current prefix;
        // file sources are matched among the siblings of configFile. The stored version is then
        // removed either way.
        if (type == 1) {
            val pattern = """^$databasePrefix$configId@\d+$""".toRegex()
            val removeList =
                context.databaseList().filter { pattern.matches(it) }
            removeList.forEach {
                context.deleteDatabase(it)
                print("delete old data source($type): $it")
            }
        } else {
            val pattern = """^${NEARX}_$configId@\d+$""".toRegex()
            configFile.parentFile
                ?.listFiles { _, name ->
                    pattern.matches(name)
                }?.forEach {
                    deleteFile(it)
                    print("delete old data source($type): $it")
                }
        }
        spConfig.edit().remove(configId).apply()
    }

    fun clearOtherConditionsConfig() {
        // remove file sources
        configDir.listFiles()
            .filter { it.name.startsWith(NEARX) && it.name != conditionDirName }
            .forEach {
                print("delete other conditions file source: $it")
                deleteFile(it)
            }
        // Keeps databases of this product and process, then drops those carrying the current
        // condition prefix, leaving only other condition sets.
        context.databaseList().filter {
            // filter database file source
            """${NEARX}_${configDirName}_\S+@\d+$""".toRegex().matches(it)
        }.filter {
            // filter the source file does not belong to the current conditions
            !"""^$databasePrefix\S+@\d+$""".toRegex().matches(it)
        }.forEach {
            print("delete other conditions data source: $it")
            context.deleteDatabase(it)
        }
        // Preference files for the same configDirName but a different condition key are emptied
        // through an editor before being deleted, so the cached in-memory preferences are cleared
        // as well.
        sharedPreferenceDir?.listFiles { _, name ->
            name.startsWith("${CONFIG_DEFAULT}_${configDirName.md5()}_") && name != "$sharePreferenceKey.xml"
        }?.forEach {
            print("delete other conditions sharedPreference: $it")
            var name = it.name
            // Strips the extension, e.g. ".xml", because getSharedPreferences expects the bare
            // preference name.
            val index = name.indexOf(".")
            if (index != -1) {
                name = name.substring(0, index)
            }
            clearSharePreferenceCache(name)
            it.delete()
        }
    }

    internal fun dimen(): Int {
        return spConfig.getInt(DIMEN_KEY, 0)
    }

    override fun filePath(configId: String, version: Int, type: Int, endfix: String): String {
        // For id "abc" and version 5: a database becomes the database path of
        // "<databasePrefix>abc@5", and a file becomes "<fileConfigDir>/Nearx_abc@5".
        val configFileName = "${configId}@${version}"
        return when (type) {
            1 -> { // database
                context.getDatabasePath(databasePrefix + configFileName).absolutePath
            }
            2 -> { // file
                "$fileConfigDir${File.separator}$NEARX" + "_" + "$configFileName"
            }
            3 -> { // directory
                "$fileConfigDir${File.separator}${File.separator}$NEARX" + "_" + "$configFileName"
            }
            else -> { // Temporary file sources
                // Temporary names add a random UUID and the endfix, so repeated downloads of the
                // same config and version get distinct paths.
                val tempDir = createTempConfigDir()
                "${tempDir}${File.separator}$NEARX" + "_" + "${configFileName}_${UUID.randomUUID()}_${endfix}"
            }
        }
    }

    val netWorkChangeSettingState get() = networkChangeUpdateSwitch

    fun getNetWorkChangeState(): Int = networkChangeState

    fun setNetWorkChangeState(networkChangeState: Int) {
        this.networkChangeState = networkChangeState
    }

    /**
     * Uses keys like "abc_5" in the same preferences file that stores config versions under the
     * plain id.
     */
    internal fun isAssetsHandled(configId: String, version: Int): Boolean =
        spConfig.getBoolean("${configId}_${version}", false)

    internal fun markAssetsHandled(configId: String, version: Int) {
        spConfig.edit().putBoolean("${configId}_${version}", true).apply()
    }

    internal fun productVersion(): Int {
        return spConfig.getInt(PRODUCT_KEY, 0)
    }

    internal fun updateConfigVersion(configId: String, version: Int) {
        spConfig.edit().putInt(configId, version).apply()
    }

    internal fun updateDimen(value: Int) {
        spConfig.edit().putInt(DIMEN_KEY, value).apply()
    }


    internal fun updateProductVersion(value: Int) {
        spConfig.edit().putInt(PRODUCT_KEY, value).apply()
        print("update product version. {${PRODUCT_KEY} -> $value}", tag = "DataSource")
    }

    /**
     * File sources are scanned before databases. Each candidate goes through validateConfig, which
     * deletes superseded copies as a side effect.
     */
    fun validateLocalConfigs(): List<ConfigData> {
        val configList = CopyOnWriteArrayList<ConfigData>()

        // files
        fileConfigDir.listFiles { file ->
            REGEX.matches(file.name)
        }?.forEach { file ->
            print(">> local cached fileConfig is $file")
            if (file.isFile) {
                validateConfig(2, configList, file)
            } else {
                validateConfig(3, configList, file)
            }
        }

        // database record
        context.databaseList()
            .filter { """^$databasePrefix\S+@\d+$""".toRegex().matches(it) }
            .forEach {
                print(">> find local config database is [$it]")
                validateConfig(1, configList, File(it))
            }

        // Keeps the first entry for each config id; newer versions were inserted at the front, so
        // they win over stale entries left in the list.
        val ensureOneList = HashSet<String>()
        val unRepeat = ArrayList<ConfigData>()
        configList.forEach {
            if (ensureOneList.add(it.configId)) {
                unRepeat.add(it)
            }
        }
        return unRepeat
    }

    /**
     * The order matters: conditionDirName and configDirName must be set before databasePrefix and
     * sharePreferenceKey, which are built from them.
     */
    init {
        conditionDirName = NEARX + conditions.md5()
        networkChangeState = -1
        val name = if (processName.isNotEmpty()) {
            processName
        } else {
            ProcessProperties.getProcessName(context)
        }.also {
            LogUtils.d("DirConfig", "mProcessName :   $it")
        }
        configDirName = "${productId}_${name}${if (env.isDebug()) "_test" else ""}"
        databasePrefix = "${NEARX}_${configDirName}_${conditionDirName}_"
        sharePreferenceKey = "${CONFIG_DEFAULT}_${configDirName.md5()}_$conditionDirName"
    }
}
