/*
 * Loads a per-company configuration XML into eight in-memory maps keyed by companyId and mirrors
 * each map into its own preferences file. The XML comes from a content-provider query, or from a
 * bundled asset when that query yields nothing. loadRusData picks the source, and both parser
 * paths feed parserWalletVersionXmlValue, which clears and refills the maps. A parse that throws
 * XmlPullParserException returns before saveParsedDataToLocalSP, so stored preferences keep their
 * old contents. loadSavedData refills the maps from those preferences instead, and a completed
 * parse or load sets rusReadyState and wakes threads blocked in waitForRus2, which
 * resolveCarControlCompanyId calls before mapping a companyId.
 */
package h7

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.Xml
import app.CarStatusUtils
import com.heytap.opluscarlink.commonlayer.utils.beginDocument
import com.oplus.carlink.domain.entity.control.ControlType
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import java.io.InputStream
import java.io.StringReader

/**
 * ROM-update (RUS) config of the supported car companies: read from the ROM-update provider,
 * else from the bundled asset, kept in preferences and in the maps below.
 */
object RusUtils {
/**
 * Preference file names: each map below is written to and read from its own file, with companyId
 * as the key inside it.
 */
private const val VERSION_CODE_SP_NAME = "carlink_saved_content"
private const val COLOR_CODE_SP_NAME = "carlink_saved_color_content"
private const val COMPONENT_NAME_SP_NAME = "carlink_saved_company_name"
private const val COMPONENT_PINYIN_NAME_SP_NAME = "carlink_saved_company_name_pin_yin"
private const val CAR_CONTROL_COMPANY_ID_SP_NAME = "carlink_saved_car_control_company_id"
private const val PAUSE_OAF_SP_NAME = "carlink_saved_pause_oaf"
private const val DEVICE_TYPE_SP_NAME = "carlink_saved_device_type"
private const val DISABLE_AUTH_FROM_APP_SP_NAME = "carlink_disable_auth_from_app"
/**
 * Bundled asset read only when the provider query returns an empty string; elements anywhere in it
 * whose names start with "carlink" carry the per-company attributes.
 */
private const val VERSION_CODE_XML_FILE_NAME = "comm_carlink_support_versioncode_list.xml"

/**
 * Queried only when the query on the other update-list URI returns a null cursor.
 */
@JvmField
val nearmeUpdateUri: Uri =
    Uri.parse("content://com.nearme.romupdate.provider.db/update_list")

/**
 * Queried first by queryRusXml.
 */
@JvmField
val oplusUpdateUri: Uri =
    Uri.parse("content://com.oplus.romupdate.provider.db/update_list")

/**
 * Every parsed element gets an entry here, with -1 when versionCode is absent or not a decimal
 * integer. This map's monitor also guards the whole clear-and-refill in
 * parserWalletVersionXmlValue.
 */
@JvmField
val versionCodes: HashMap<String, Int> = HashMap()  //record companyId:versionCode
/**
 * Holds ARGB ints from Color.parseColor, so for example "#FF0000" is stored as 0xFFFF0000
 * (-65536).
 */
@JvmField
val cardColors: HashMap<String, Int> = HashMap()    //record companyId:cardColor
@JvmField
val companyNames: HashMap<String, String> = HashMap()   //record companyId:companyName
/**
 * Filled with String.toBoolean, so only "true" in any letter case gives true, and "yes" or "1"
 * give false.
 */
@JvmField
val pauseOafs: HashMap<String, Boolean> = HashMap()   //record companyId:pauseOAF
@JvmField
val companyPinYinNames: HashMap<String, String> = HashMap()   //record companyId:companyPinYinName
/**
 * Read by resolveCarControlCompanyId: for non-cloud control types, a companyId found as a key is
 * replaced by its value.
 */
@JvmField
val carControlCompanyIds: HashMap<String, String> = HashMap()   //record companyId:carControlCompanyId
/**
 * Parsed with toInt; a non-numeric value throws inside the optional-attribute block, which logs it
 * and skips that element's later attributes.
 */
@JvmField
val deviceTypes: HashMap<String, Int> = HashMap()   //record companyId:deviceType
@JvmField
val disableAuthFromApp: HashMap<String, Boolean> = HashMap()    //record companyId:disableAuthFromApp
@Volatile
@JvmField
var rusReadyState = 0
/**
 * Monitor for the wait/notify handshake between notifyRusReady and waitForRus2.
 */
@JvmField
val lock = Any()

/**
 * Empties every in-memory map but touches no preferences; parserWalletVersionXmlValue calls it
 * while holding the versionCodes monitor.
 */
fun clearCaches() {
    versionCodes.clear()
    cardColors.clear()
    companyNames.clear()
    companyPinYinNames.clear()
    carControlCompanyIds.clear()
    pauseOafs.clear()
    deviceTypes.clear()
    disableAuthFromApp.clear()
}

/**
 * Picks the source for one refill of the maps and preferences: the provider XML when queryRusXml
 * returns a non-empty string, otherwise the bundled asset.
 */
fun loadRusData(context: Context) {
    // 首先尝试从 RUS 远端获取配置
    val xmlValue: String = queryRusXml(context)
    LogUtils2.logDebugLong("RusUtils", "xmlDataString:$xmlValue")
    if (xmlValue.isEmpty()) {
        // 远端没有配置，尝试读本地默认配置
        parserLocalRusFile(context)
    } else {
        // 解析远端配置
        parserRemoteRusFile(context, xmlValue)
    }
}

/**
 * Reads the bundled asset. If the asset cannot be opened, nothing is parsed, and the maps are
 * saved to preferences as they stand.
 */
private fun parserLocalRusFile(context: Context) {
    LogUtils2.logDebugLong("RusUtils", "parserLocalRusFile")
    var asset: InputStream? = null
    try {
        asset = context.assets.open(VERSION_CODE_XML_FILE_NAME)
    } catch (e: IOException) {
        LogUtils2.logErrorWithThrowable("RusUtils", "parseLocalRusFile error:" + e.message, e)
    }
    val xmlPullParser = Xml.newPullParser()

    // 解析xml
    if (asset != null) {
        // use closes the stream when the block ends, including on the early return from the catch.
        asset.use { input ->
            try {
                xmlPullParser.setInput(asset, "UTF-8")
                parserWalletVersionXmlValue(xmlPullParser)
            } catch (e: XmlPullParserException) {
                LogUtils2.logErrorWithTag("RusUtils", "XmlPullParserException " + e.message)
                // A setInput or parse failure returns before saving, so the stored preferences keep
                // their previous contents.
                return
            }
        }
    }
    // 保存到本地
    saveParsedDataToLocalSP(context)
}

/**
 * Parses XML text already fetched from the provider. On success, saveParsedDataToLocalSP
 * overwrites every preference file with the new maps.
 */
fun parserRemoteRusFile(context: Context, xmlValue: String) {
    LogUtils2.logDebugLong("RusUtils", "parserRemoteRusFile")
    val xmlPullParser = Xml.newPullParser()
    val xmlValueReader = StringReader(xmlValue)

    // 解析xml
    xmlValueReader.use { input ->
        try {
            xmlPullParser.setInput(xmlValueReader)
            parserWalletVersionXmlValue(xmlPullParser)
        } catch (e: XmlPullParserException) {
            LogUtils2.logErrorWithTag("RusUtils", "XmlPullParserException " + e.message)
            // Same as the local path: a setInput or parse failure leaves the stored preferences as
            // they were.
            return
        }
    }
    // 保存到本地
    saveParsedDataToLocalSP(context)
}

/**
 * Returns the xml column of the first matching row. It returns "" when neither provider gives a
 * cursor, no row matches, the column is empty or the query throws.
 */
fun queryRusXml(context: Context): String {
    var xmlValue: String? = ""
    val columns = arrayOf(
        "version", "xml"
    )
    // Restricts rows to the single filter name this config is published under.
    val selection = "filtername=\"comm_carlink_support_versioncode_list\""
    try {
        val contentResolver = context.contentResolver
        // 先尝试读 OPLUS
        var cursor = contentResolver.query(
            oplusUpdateUri,
            columns,
            selection,
            null,
            null
        )
        // A null cursor from the first provider means it gave no result, so the second URI is
        // tried with the same projection and selection.
        if (cursor == null) {
            // 没有，则读取 Nearme
            cursor = contentResolver.query(
                nearmeUpdateUri,
                columns,
                selection,
                null,
                null
            )
        }
        if (cursor != null) {
            cursor.use { cur ->
                if (cur.count > 0) {
                    val columnIndex = cur.getColumnIndex("xml")
                    // On a fresh cursor, moveToNext lands on the first row; any further rows are
                    // ignored.
                    cur.moveToNext()
                    xmlValue = cur.getString(columnIndex)
                } else {
                    // A cursor with zero rows maps to null, which the final return turns into "".
                    xmlValue = null
                }
            }
        }
    } catch (e: Exception) {
        LogUtils2.logErrorWithTag("RusUtils", "Exception when read rus. " + e.message)
        return ""
    }
    // Collapses both null and "" to "", the one value loadRusData treats as meaning there is no
    // remote config.
    return xmlValue?.takeIf { it.isNotEmpty() } ?: ""
}

/**
 * Clears the maps, then walks the document event by event. Each start tag whose name begins with
 * "carlink" adds one company's attributes under its companyId, and a later element with the same
 * companyId overwrites the earlier values.
 */
fun parserWalletVersionXmlValue(xmlPullParser: XmlPullParser) {
    try {
        LogUtils2.logDebugLong("RusUtils", "parserWalletVersionXmlValue: begin")
        // Holding this monitor for the whole clear-and-refill makes any code that also locks
        // versionCodes wait until every map is filled.
        synchronized(versionCodes) {
            clearCaches()
            // The walk runs only when beginDocument returns true; otherwise the maps stay empty
            // and readiness is still signalled below.
            if (beginDocument(xmlPullParser)) {
                while (xmlPullParser.eventType != XmlPullParser.END_DOCUMENT) {
                    var eventType = xmlPullParser.next()
                    // Skips text, end tags and other events up to the next start tag or the
                    // document end. At END_DOCUMENT the name is null, so the check below is
                    // skipped and the outer loop ends.
                    while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT) {
                        eventType = xmlPullParser.next()
                    }
                    val nodeName = xmlPullParser.name
                    if (nodeName != null && nodeName.startsWith("carlink")) {
                        val key = xmlPullParser.getAttributeValue(null, "companyId")
                        val versionCode = xmlPullParser.getAttributeValue(null, "versionCode")
                        // For example, versionCode="12" gives 12, while "1.2" or a missing
                        // attribute gives -1.
                        val version: Int = try {
                            versionCode?.toInt() ?: -1
                        } catch (e: NumberFormatException) {
                            LogUtils2.logErrorWithTag(
                                "RusUtils",
                                "toInt exception: " + e.message + " "
                            )
                            -1
                        }
                        versionCodes[key!!] = version
                        // Each optional attribute is stored only when present. An exception here,
                        // such as a bad colour string or a non-numeric deviceType, abandons the
                        // rest of this element's optional attributes, but the versionCode entry
                        // already made stays.
                        try {
                            val cardValue = xmlPullParser.getAttributeValue(null, "cardColor")
                            if (cardValue != null) {
                                LogUtils2.logDebugLong(
                                    "RusUtils",
                                    "key=$key,cardValue=$cardValue"
                                )
                                cardColors[key] = Color.parseColor(cardValue)
                            }
                            val componentName = xmlPullParser.getAttributeValue(null, "companyName")
                            if (componentName != null) {
                                LogUtils2.logDebugLong(
                                    "RusUtils",
                                    "key = $key, companyName = $componentName"
                                )
                                companyNames[key] = componentName
                            }
                            val componentPinYinName = xmlPullParser.getAttributeValue(null, "pinYin")
                            if (componentPinYinName != null) {
                                LogUtils2.logDebugLong(
                                    "RusUtils",
                                    "key = $key, companyNamePinYin = $componentPinYinName"
                                )
                                companyPinYinNames[key] = componentPinYinName
                            }
                            val companyIdForControl =
                                xmlPullParser.getAttributeValue(null, "carControlCompanyId")
                            if (companyIdForControl != null) {
                                LogUtils2.logDebugLong(
                                    "RusUtils",
                                    "key = $key, mCarControlCompanyId = $companyIdForControl"
                                )
                                carControlCompanyIds[key] = companyIdForControl
                            }
                            val pauseOap = xmlPullParser.getAttributeValue(null, "pauseOAF")
                            if (pauseOap != null) {
                                LogUtils2.logDebugLong("RusUtils", "key = $key, pauseOAF = $pauseOap")
                                pauseOafs[key] = pauseOap.toBoolean()
                            }
                            val deviceType = xmlPullParser.getAttributeValue(null, "deviceType")
                            if (deviceType != null) {
                                LogUtils2.logDebugLong(
                                    "RusUtils",
                                    "key = $key, deviceType = $deviceType"
                                )
                                deviceTypes[key] = deviceType.toInt()
                            }
                            val disableAuthFromApp =
                                xmlPullParser.getAttributeValue(null, "disableAuthFromApp")
                            if (disableAuthFromApp != null) {
                                LogUtils2.logDebugLong(
                                    "RusUtils",
                                    "key = $key, disableAuthFromApp = $disableAuthFromApp"
                                )
                                // Qualified with RusUtils because the local val above shadows the
                                // map's name.
                                RusUtils.disableAuthFromApp[key] = disableAuthFromApp.toBoolean()
                            }
                        } catch (t: Throwable) {
                            LogUtils2.logErrorWithTag(
                                "RusUtils",
                                "get exception: " + t.message + " "
                            )
                        }
                    }
                }
            }
        }
        // Reached only when the walk ends without an exception. An IOException skips it and is
        // swallowed, so the caller still saves whatever was filled so far.
        notifyRusReady()
        LogUtils2.logDebugLong("RusUtils", "parserWalletVersionXmlValue:end")
    } catch (e: XmlPullParserException) {
        LogUtils2.logDebugLong("RusUtils", e.message)
        // Rethrown so both callers return before saveParsedDataToLocalSP, leaving stored
        // preferences untouched.
        throw e
    } catch (e: IOException) {
        LogUtils2.logDebugLong("RusUtils", e.message)
    }
}

/**
 * Replaces each preference file with the contents of its map. Each file is cleared first, so
 * companies dropped from the config also vanish from storage. Each map is locked only while its
 * own file is written.
 */
fun saveParsedDataToLocalSP(context: Context) {
    LogUtils2.logDebugLong("RusUtils", "saveParsedDataToLocalSP")
    // 保存版本信息
    synchronized(versionCodes) {
        // Because the file is cleared before writing, an empty map leaves an empty file.
        SpUtils.clear(context, VERSION_CODE_SP_NAME)
        for (companyId in versionCodes.keys) {
            SpUtils.putInt(
                context,
                versionCodes[companyId] ?: Int.MAX_VALUE,
                VERSION_CODE_SP_NAME,
                companyId
            )
        }
    }
    // 保存卡片颜色
    synchronized(cardColors) {
        SpUtils.clear(context, COLOR_CODE_SP_NAME)
        for ((companyId, cardColor) in cardColors) {
            SpUtils.putInt(
                context,
                cardColor,
                COLOR_CODE_SP_NAME,
                companyId
            )
        }
    }
    // 保存公司名称
    synchronized(companyNames) {
        SpUtils.clear(context, COMPONENT_NAME_SP_NAME)
        for ((companyId, companyName) in companyNames) {
            SpUtils.putString(
                context,
                COMPONENT_NAME_SP_NAME,
                companyId,
                companyName
            )
        }
    }
    // 保存公司名称拼音
    synchronized(companyPinYinNames) {
        SpUtils.clear(context, COMPONENT_PINYIN_NAME_SP_NAME)
        for ((companyId, pinyin) in companyPinYinNames) {
            SpUtils.putString(
                context,
                COMPONENT_PINYIN_NAME_SP_NAME,
                companyId,
                pinyin
            )
        }
    }
    // 保存控车公司ID
    synchronized(carControlCompanyIds) {
        SpUtils.clear(context, CAR_CONTROL_COMPANY_ID_SP_NAME)
        for ((companyId, carControlCompanyId) in carControlCompanyIds) {
            SpUtils.putString(
                context,
                CAR_CONTROL_COMPANY_ID_SP_NAME,
                companyId,
                carControlCompanyId
            )
        }
    }
    // 保存pauseOAF
    synchronized(pauseOafs) {
        SpUtils.clear(context, PAUSE_OAF_SP_NAME)
        for ((companyId, pauseOap) in pauseOafs) {
            SpUtils.putBoolean(
                context,
                pauseOap,
                PAUSE_OAF_SP_NAME,
                companyId
            )
        }
    }
    // 保存设备类型
    synchronized(deviceTypes) {
        SpUtils.clear(context, DEVICE_TYPE_SP_NAME)
        for ((companyId, deviceType) in deviceTypes) {
            SpUtils.putInt(
                context,
                deviceType,
                DEVICE_TYPE_SP_NAME,
                companyId
            )
        }
    }
    // 保存disableAuthFromApp
    synchronized(disableAuthFromApp) {
        SpUtils.clear(context, DISABLE_AUTH_FROM_APP_SP_NAME)
        for ((companyId, disableAuthFromApp) in disableAuthFromApp) {
            SpUtils.putBoolean(
                context,
                disableAuthFromApp,
                DISABLE_AUTH_FROM_APP_SP_NAME,
                companyId
            )
        }
    }
}

/**
 * Sets rusReadyState to 1 and wakes every waiter only once; later calls find it already 1 and do
 * nothing.
 */
fun notifyRusReady() {
    synchronized(lock) {
        if (rusReadyState != 1) {
            LogUtils2.logDebugLong("RusUtils", "notifyAll")
            (lock as Object).notifyAll()
            // Written under the lock, and a waiter re-checks it under the same lock, so a notify
            // cannot slip between a waiter's check and its wait.
            rusReadyState = 1
        }
    }
}

/**
 * Blocks for at most 1000 ms until notifyRusReady has run. It returns after the timeout or on
 * interrupt even if the data is not ready, so callers must cope with empty maps.
 */
fun waitForRus2() {
    // Fast path: once the state is ready, the volatile read skips locking.
    if (rusReadyState != 1) {
        synchronized(lock) {
            try {
                // Re-checked under the lock because notifyRusReady may have run since the first
                // check.
                if (rusReadyState != 1) {
                    LogUtils2.logDebugLong("RusUtils", "waitForRus")
                    (lock as Object).wait(1000L)
                }
            } catch (e: InterruptedException) {
                // The interrupt is logged, and the method returns just as it does on timeout.
                LogUtils2.logErrorWithTag("RusUtils", "waitForRus() Exception:" + e.message)
            }
        }
    }
}

/**
 * Returns the car-control companyId for originCompanyId. It returns originCompanyId unchanged for
 * the cloud type or when no mapping exists; for example, with {"A":"B"} stored, ("A", non-cloud)
 * gives "B" and ("C", non-cloud) gives "C".
 */
fun resolveCarControlCompanyId(originCompanyId: String, controlType: String): String {
    var companyId = originCompanyId
    if (controlType != ControlType.CLOUD.type) {
        // 优先获取车控
        if (carControlCompanyIds.isEmpty()) {
            // An empty map triggers a load from preferences, which itself calls notifyRusReady, so
            // the wait that follows returns at once.
            loadSavedData(CarStatusUtils.applicationContext)
        }

        // wait till the saved data is ready.
        waitForRus2()

        // 按映射表把 companyId 换成车控用的 companyId
        synchronized(versionCodes) {
            // Taking versionCodes first makes the lookup wait for any parse in progress, since
            // that parse fills every map under that monitor.
            synchronized(carControlCompanyIds) {
                for ((cId, controlCompanyId) in carControlCompanyIds) {
                    if (cId == companyId) {
                        companyId = controlCompanyId
                        break
                    }
                }
            }
        }
    }
    return companyId
}

/**
 * Merges stored preferences into the maps without clearing them first, so entries already in
 * memory but absent from storage remain. Ends with notifyRusReady even when every file is empty.
 */
fun loadSavedData(context: Context) {
    synchronized(versionCodes) {
        val map: Map<String, *>? = SpUtils.getAll(context, VERSION_CODE_SP_NAME)
        if (map != null) {
            for ((key, value) in map) {
                // A null stored value becomes Int.MAX_VALUE; otherwise the value is cast as the
                // Int written by putInt.
                versionCodes[key] = (value ?: Int.MAX_VALUE) as Int
            }
        }
        val cardMap: Map<String, *>? = SpUtils.getAll(context, COLOR_CODE_SP_NAME)
        if (cardMap != null) {
            for ((key, value) in cardMap) {
                // Colours are loaded under the versionCodes lock here, whereas
                // saveParsedDataToLocalSP writes them under the cardColors lock.
                cardColors[key] = value as Int
            }
        }
    }
    synchronized(companyNames) {
        val componentMap: Map<String, *>? = SpUtils.getAll(context, COMPONENT_NAME_SP_NAME)
        if (componentMap != null) {
            for ((key, value) in componentMap) {
                companyNames[key] = value.toString()
            }
        }
    }
    synchronized(companyPinYinNames) {
        val componentPinyinMap: Map<String, *>? = SpUtils.getAll(
            context,
            COMPONENT_PINYIN_NAME_SP_NAME
        )
        if (componentPinyinMap != null) {
            for ((key, pinyinName) in componentPinyinMap) {
                companyPinYinNames[key] = pinyinName.toString()
                LogUtils2.logDebugLong(
                    "RusUtils",
                    "componentPinYinNames : $key $pinyinName"
                )
            }
        }
    }
    synchronized(carControlCompanyIds) {
        val componentPinyinMap: Map<String, *>? = SpUtils.getAll(
            context,
            CAR_CONTROL_COMPANY_ID_SP_NAME
        )
        if (componentPinyinMap != null) {
            for ((key, car) in componentPinyinMap) {
                carControlCompanyIds[key] = car.toString()
                LogUtils2.logDebugLong(
                    "RusUtils",
                    "mCarControlCompanyId : $key $car"
                )
            }
        }
    }
    synchronized(pauseOafs) {
        val pauseOapMap: Map<String, *>? = SpUtils.getAll(context, PAUSE_OAF_SP_NAME)
        if (pauseOapMap != null) {
            for ((key, value) in pauseOapMap) {
                // Going through toString, both a stored Boolean and a string such as "TRUE" give
                // true.
                pauseOafs[key] = value.toString().toBoolean()
            }
        }
    }
    synchronized(deviceTypes) {
        val deviceTypeMap: Map<String, *>? =
            SpUtils.getAll(context, DEVICE_TYPE_SP_NAME)
        if (deviceTypeMap != null) {
            for ((key, value) in deviceTypeMap) {
                // Going through toString lets an Int stored by putInt round-trip: 3 becomes "3",
                // then 3.
                deviceTypes[key] = value.toString().toInt()
            }
        }
    }
    synchronized(disableAuthFromApp) {
        val disableAuthFromAppMap = SpUtils.getAll(
            context,
            DISABLE_AUTH_FROM_APP_SP_NAME
        )
        if (disableAuthFromAppMap != null) {
            for ((key, value) in disableAuthFromAppMap) {
                disableAuthFromApp[key] = value.toString().toBoolean()
            }
        }
    }
    // Signals readiness so callers blocked in waitForRus2 can go on with the loaded maps.
    notifyRusReady()
}
}
