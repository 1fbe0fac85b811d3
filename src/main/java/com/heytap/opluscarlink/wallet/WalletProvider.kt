/*
 * Exposes car-key and car-control operations to other apps through ContentProvider.call(), with
 * the standard query, insert, update and delete entry points left inert. call() first requires a
 * context, a calling package that matches one of two fixed package names, and a granted
 * permission, and only then dispatches on the method string. Each handler builds its own Bundle
 * whose "result_code" is 0 for success and 1 for failure, with -1 for the teen-account case and a
 * Boolean in the feature-support reply. Key handlers look up keys in the WelvoFenManager
 * singleton, remove them and unregister them from DiscoverManager, or queue coded messages on the
 * WeakHandlerManager executor, and several report events through StatisticsUtils.
 */
package com.heytap.opluscarlink.wallet

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.core.util.CommonUtils
import com.google.gson.Gson
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.carcontrol.fusion.CarFusionDataManager
import com.heytap.opluscarlink.carcontrol.fusion.migratedAndDeleteByCarId
import com.heytap.opluscarlink.carcontrol.utils.CardRequestUtils
import com.heytap.opluscarlink.carkey.CarKeySupportChecker
import com.heytap.opluscarlink.carkey.WeakHandlerManager
import com.heytap.opluscarlink.commonlayer.database.bean.carlink.WelvoFenDbBean
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.oplus.carlink.domain.entity.control.ControlType
import com.oplus.carlink.domain.utils.LogUtils2
import h7.RusUtils
import carkey.BluetoothKey
import app.carkey.bridge.CarKeyUtil
import app.carlink.WelvoFenManager
import carlink.CarKeyBroadcaster
import carlink.oaf.discovery.DiscoverManager

/**
 * 钱包访问CarKey的ContentProvider。
 * 提供蓝牙钥匙管理、车控等钱包侧能力的跨进程调用。
 */
class WalletProvider : ContentProvider() {

    /**
     * Method constants are the strings a caller passes as the method argument of call(); the
     * feature constants are compared with the "feature" int read in handleIsFeatureSupported.
     */
    companion object {
        private const val TAG = "WalletProvider"
        /**
         * Bundle key under which handleGetWelvoFenJsonString returns the serialized key list.
         */
        private const val EXTRA_BLUETOOTH_JSON_STRING = "bluetooth_json_string"

        // 权限
        private const val PERMISSION_READ_OR_WRITE_PROVIDER = "com.oppo.permission.safe.BLUETOOTH"

        // 钱包相关 method
        private const val METHOD_SET_OPEN_CARD_STATUS = "setOpenCardStatus"
        private const val METHOD_GET_BLUETOOTH_KEY_ENABLE_STATE = "getWelvoFenEnable"
        private const val METHOD_SET_BLUETOOTH_KEY_ENABLE_STATE = "setWelvoFenEnable"
        private const val METHOD_SET_UNLOCK_MODE = "setUnlockMode"
        private const val METHOD_DELETE_BLUETOOTH_KEY = "deleteWelvoFen"
        private const val METHOD_GET_BLUETOOTH_KEY_JSON_STRING = "getWelvoFenJsonString"
        private const val METHOD_IS_FEATURE_SUPPORTED = "isFeatureSupported"
        private const val METHOD_NOTIFY_CAR_APP_UNINSTALLED = "notifyCarAppUninstalled"
        private const val METHOD_UNLOCK_BLUETOOTH_KEY = "unlockWelvoFen"

        // 车控卡相关
        private const val METHOD_IS_CAR_CONTROL_SUPPORTED = "isCarControlSupported"
        private const val METHOD_ADD_CAR_CONTROL_CARD = "addCarControlCard"
        private const val METHOD_CAN_ADD_CAR_CONTROL_CARD = "canAddCarControlCard"

        // feature 常量
        private const val BLUETOOTH_KEY_CHECK = 5
        /**
         * Feature codes 3, 5, 6 and 7 are answered true unconditionally; only feature 1 needs a
         * real check.
         */
        private const val DELETE_BLUETOOTH_KEY_BY_WALLET = 3
        private const val TORDEREN_CAR_CONTROL = 6
        private const val KEY_STATE_CHANGE = 7
    }

    /**
     * No setup happens here; every handler obtains its singletons on demand inside call().
     */
    override fun onCreate(): Boolean = false

    /**
     * Single entry point for all requests: method picks the handler and extras carries parameters
     * such as carId, companyId, ssoid, unlockType or feature.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        LogUtils2.logInfo(TAG, "method = $method")
        CommonUtils.reportBackgroundLaunch()
        var bundle = Bundle()
        val context = context
        // The context can be null before the provider is attached, so the request fails with
        // result_code 1.
        if (context == null) {
            LogUtils2.logDebugLong(TAG, "getContext is null")
            return getFailResultBundle(bundle)
        }
        // Both the package check and the permission check must pass; otherwise the fresh bundle
        // goes back empty, with no result_code at all.
        if (checkCallingPackageIsWallet() &&
            context.checkCallingPermission(PERMISSION_READ_OR_WRITE_PROVIDER) == PackageManager.PERMISSION_GRANTED
        ) {
            // Each branch returns its own Bundle, which replaces the empty one created above.
            bundle = when (method) {
                METHOD_IS_CAR_CONTROL_SUPPORTED -> handleIsFeatureSupportedCarControl(context, extras)
                METHOD_ADD_CAR_CONTROL_CARD -> handleAddCarControlCard(context, extras)
                METHOD_CAN_ADD_CAR_CONTROL_CARD -> handleIsCanAddCarControlCard(context, extras)
                // These three methods hand extras straight to CarKeyUtil and return its bundle
                // unchanged.
                METHOD_SET_OPEN_CARD_STATUS -> CarKeyUtil.setOpenCardStatus(context, extras)
                METHOD_GET_BLUETOOTH_KEY_ENABLE_STATE -> CarKeyUtil.getWelvoFenState(context, extras)
                METHOD_SET_BLUETOOTH_KEY_ENABLE_STATE -> CarKeyUtil.enableOrDisableWelvoFen(context, extras)
                METHOD_SET_UNLOCK_MODE -> handleSetUnlockMode(context, extras)
                METHOD_DELETE_BLUETOOTH_KEY -> handleDeleteWelvoFen(context, extras)
                METHOD_GET_BLUETOOTH_KEY_JSON_STRING -> handleGetWelvoFenJsonString(
                    context,
                    extras,
                )

                METHOD_IS_FEATURE_SUPPORTED -> handleIsFeatureSupported(context, extras)
                METHOD_UNLOCK_BLUETOOTH_KEY -> handleUserConfirmUnlock(context, extras)
                METHOD_NOTIFY_CAR_APP_UNINSTALLED -> handleCarAppUninstalled(context, extras)
                else -> {
                    // An unrecognised method name still gets a reply, with result_code 1.
                    bundle.putInt("result_code", 1)
                    bundle
                }
            }
        }
        else {
            LogUtils2.logErrorWithTag(TAG, "miss read provider permission !")
        }
        return bundle
    }

    /**
     * 根据车企ID判断车企信息是否存在
     */
    private fun isExistCompanyInfo(companyId: String?): Boolean {
        val carStateManager = CarStateManager.getInstance()
        // A null companyId becomes an empty string before the lookup, and the company counts as
        // present only when non-null info comes back.
        val companyInfo = carStateManager.getCompanyInfoByWaitInit(companyId.orEmpty())
        if (companyInfo != null) {
            return true
        }
        return false
    }

    /**
     * 检测车控功能是否可用
     */
    private fun isFeatureSupportedCarControl(context: Context): Boolean {
        // The flag is logged and then returned unchanged to handleIsFeatureSupportedCarControl.
        val carControlEnableSwitch = AppUtils.isFeatureEnabled(context, "os.carlink.carcontrol", true)
        LogUtils2.logDebugLong(TAG, "car control feature:$carControlEnableSwitch")
        return carControlEnableSwitch
    }

    /**
     *  是否可以添加卡供小卡使用
     */
    private fun handleIsCanAddCarControlCard(context: Context, extras: Bundle?): Bundle {
        val bundle = Bundle()
        if (extras == null) {
            LogUtils2.logErrorWithTag(TAG, "canAddCarControlCard FAIL extras is null")
            return getFailResultBundle(bundle)
        }
        // Success (0) only when the subscribed-card query returns exactly 2; any other value
        // yields 1. Extras are checked for null but none of their values are read.
        val canInstallCarCard = CardRequestUtils.syncQueryAllSubscribedCards() == 2
        if (canInstallCarCard) {
            bundle.putInt("result_code", 0)
        } else {
            bundle.putInt("result_code", 1)
        }
        LogUtils2.logDebugLong(TAG, "canAddCarControlCard ret:${bundle.getInt("result_code")}")
        return bundle
    }

    /**
     * 查询当前设备是否支持车控
     */
    private fun handleIsFeatureSupportedCarControl(context: Context, extras: Bundle?): Bundle {
        val bundle = Bundle()
        if (extras == null) {
            LogUtils2.logDebugLong(TAG, "isCarControlSupported FAIL extras is null")
            return getFailResultBundle(bundle)
        }
        val companyId = extras.getString("companyId")
        // A missing companyId turns into the string "null" through toString() before it is
        // resolved against ControlType.APP.type.
        val resolvedCompanyId = RusUtils.resolveCarControlCompanyId(companyId.toString(), ControlType.APP.type)
        // The feature switch is evaluated first, so the company lookup is skipped entirely when
        // the switch is off.
        if (isFeatureSupportedCarControl(context) && isExistCompanyInfo(resolvedCompanyId)) {
            bundle.putInt("result_code", 0)
        } else {
            bundle.putInt("result_code", 1)
        }
        LogUtils2.logDebugLong(TAG, "isCarControlSupported ret:${bundle.getInt("result_code")}")
        return bundle
    }

    /**
     * 添加小卡
     */
    private fun handleAddCarControlCard(context: Context, extras: Bundle?): Bundle {
        val bundle = Bundle()
        // The panel request runs without suspending, and 0 is reported right after it without
        // inspecting any outcome.
        CardRequestUtils.newOpenPanelAndSubscribeCardNotSuspend(context)
        bundle.putInt("result_code", 0)
        LogUtils2.logDebugLong(TAG, "addCarControlCard SUCCESS")
        return bundle
    }

    /**
     * Reports the unlock confirmation, then queues an unlock message for the stored key; failure
     * means null extras or no key for carId.
     */
    private fun handleUserConfirmUnlock(context: Context, bundle: Bundle?): Bundle {
        val resultBundle = Bundle()
        if (bundle == null) {
            LogUtils2.logDebugLong(TAG, "extras is null")
            return getFailResultBundle(resultBundle)
        }
        val carId = bundle.getString("carId")
        val companyId = bundle.getString("companyId")
        // 上报用户确认解锁事件
        if (carId == null) {
            LogUtils2.logErrorWithTag("StatisticsUtils", "carId is null , do not uploadUnlockCarConfirmEvent")
        } else if (companyId == null) {
            LogUtils2.logErrorWithTag("StatisticsUtils", "companyId is null , do not uploadUnlockCarConfirmEvent")
        } else {
            // Statistics need both ids; the map holds the interval since the last upload for this
            // car and company pair plus a session id merged from both.
            val map = HashMap<String, String>()
            map["key_unlock_car_confirm_time"] =
                StatisticsUtils.timeIntervalBetweenLastUpload(carId, companyId).toString()
            map["key_unlock_car_session_id"] = StatisticsUtils.merge(carId, companyId)
            StatisticsUtils.upload("3039602", "303960201", map)
        }
        // The key lookup runs even when carId was null and statistics were skipped, so only getKey
        // decides whether the unlock proceeds.
        val key = WelvoFenManager.getInstance(context.applicationContext).getKey(carId)
        if (key == null) {
            return getFailResultBundle(resultBundle)
        }
        val weakHandlerManager = WeakHandlerManager.getInstance(context.applicationContext)
        val msg = WeakHandlerManager.obtainMessage(
            key,
            10,
            -1,
            -1,
        )
        // The message is queued on the executor, so result_code 0 means it was handed over, not
        // that the car unlocked.
        weakHandlerManager.messageExecutor.execute(msg)
        resultBundle.putInt("result_code", 0)
        return resultBundle
    }

    /**
     * 通知车企应用已卸载
     */
    private fun handleCarAppUninstalled(context: Context, bundle: Bundle?): Bundle {
        val resultBundle = Bundle()
        if (bundle == null) {
            LogUtils2.logDebugLong(TAG, "extras is null")
            return getFailResultBundle(resultBundle)
        }
        // companyId is not validated; even a null value is queued as the message object with code
        // 14.
        val companyId = bundle.getString("companyId")
        val weakHandler = WeakHandlerManager.getInstance(context)
        weakHandler.messageExecutor.execute(
            WeakHandlerManager.obtainMessage(
                companyId,
                14,
                -1,
                -1,
            ),
        )
        resultBundle.putInt("result_code", 0)
        return resultBundle
    }

    /**
     * 删除key
     */
    private fun handleDeleteWelvoFen(context: Context, extras: Bundle?): Bundle {
        val bundle = Bundle()
        if (extras == null) {
            LogUtils2.logDebugLong(TAG, "handleDeleteWelvoFen: extras is null")
            return getFailResultBundle(bundle)
        }
        val carId = extras.getString("carId")
        val companyId = extras.getString("companyId")
        val manager = WelvoFenManager.getInstance(context.applicationContext)
        val welvoFen = manager.getKey(carId)
        // Nothing is deleted unless carId is present and a key exists for it, yet the reply is
        // still 0 in that case.
        if (welvoFen != null && carId != null) {
            val list = java.util.ArrayList<BluetoothKey>()
            list.add(welvoFen)
            // Keys that came from car control first have their fused data migrated and deleted by
            // carId.
            if (welvoFen.fromCarControl) {
                CarFusionDataManager.instance.migratedAndDeleteByCarId(carId)
            }
            // The key is unregistered from discovery before the manager drops it, using a
            // one-element list.
            DiscoverManager.getInstance(context.applicationContext).unregisterDevices(list)
            manager.removeKey(carId)
        }
        // This event is uploaded on every path past the null-extras check, whether or not a key
        // was removed.
        StatisticsUtils.uploadError(
            TAG,
            companyId,
            carId,
            "wallet delete car key.",
        )
        bundle.putInt("result_code", 0)
        return bundle
    }

    /**
     * 获取蓝牙钥匙列表的JSON字符串
     */
    private fun handleGetWelvoFenJsonString(context: Context, extras: Bundle?): Bundle {
        val bundle = Bundle()
        // With null extras ssoid is null as well, so the full list is returned.
        val ssoid = extras?.getString("ssoid")

        try {
            var welvoFenList =
                WelvoFenManager.getInstance(context.applicationContext).mHolder.dao.getWelvoFenDbBeanList()
            // The ssoid-filtered query runs only when ssoid is non-empty and the full list has
            // entries; an empty full list is kept as is without a second query.
            if (!ssoid.isNullOrEmpty() && welvoFenList.isNotEmpty()) {
                welvoFenList =
                    WelvoFenManager.getInstance(context.applicationContext).mHolder.dao.getWelvoFenDbBeanListBySsoid(ssoid)
            }
            val targetList = mutableListOf<WelvoFenDbBean>()
            // An entry is kept unless it came from car control without being added to the wallet;
            // for example fromCarControl=true with addToWallet=false is dropped.
            for (i in welvoFenList.indices) {
                if (!welvoFenList[i].fromCarControl ||
                    welvoFenList[i].addToWallet
                ) {
                    targetList.add(welvoFenList[i])
                }
            }
            val gson = Gson()
            // An empty target list serializes to "[]", which still counts as success.
            val json = gson.toJson(targetList)
            bundle.putString(EXTRA_BLUETOOTH_JSON_STRING, json)
            bundle.putInt("result_code", 0)
            // The success path also reports through uploadError, recording the ssoid and how many
            // entries were returned.
            StatisticsUtils.uploadError(
                TAG,
                null,
                null,
                "GetWelvoFenJsonString for ssoid = " +
                    "$ssoid, count = " +
                    targetList.size,
            )
        }
        catch (e: Exception) {
            // Any exception from the DAO or from serialization yields result_code 1, and no JSON
            // string is put in the bundle.
            StatisticsUtils.uploadError(
                TAG,
                null,
                null,
                "GetWelvoFenJsonString error: ${e.message} for ssoid = $ssoid",
            )
            bundle.putInt("result_code", 1)
        }
        return bundle
    }

    /**
     * Rewrites a stored key with a new unlock_mode, or removes it outright for teen accounts;
     * replies 0, 1 or -1.
     */
    private fun handleSetUnlockMode(context: Context, extras: Bundle?): Bundle {
        val bundle = Bundle()
        if (extras == null) {
            LogUtils2.logDebugLong("CarKeyUtil", "extras is null")
            bundle.putInt("result_code", 1)
            return bundle
        }
        val carId = extras.getString("carId")
        // getInt returns 0 when "unlockType" is absent, so that becomes the stored mode.
        val unlockType = extras.getInt("unlockType")
        extras.getString("companyId")
        val manager = WelvoFenManager.getInstance(context.applicationContext)
        // Lookup, removal and re-adding all run under CarKeyUtil.sLock, so other code holding the
        // same lock cannot interleave with this update.
        synchronized(CarKeyUtil.sLock) {
            val welvoFen = manager.getKey(carId)
            if (welvoFen == null) {
                bundle.putInt("result_code", 1)
                return bundle
            }
            // 青少年账号不允许使用车钥匙，直接移除
            if (CarKeyUtil.isTeenAccount()) {
                val discoverManager = DiscoverManager.getInstance(context.applicationContext)
                // Removal, the unbind broadcast and discovery unregistration all run for this key,
                // and -1 marks this outcome apart from an ordinary failure (1).
                manager.removeKey(carId!!)
                val list = java.util.ArrayList<BluetoothKey>()
                list.add(welvoFen)
                CarKeyBroadcaster.getInstance(context.applicationContext).sendUnbindBroadcast(list)
                discoverManager.unregisterDevices(list)
                LogUtils2.logDebugLong("CarKeyUtil", "teen account")
                bundle.putInt("result_code", -1)
                return bundle
            }
            try {
                // Bundle(welvoFen.bundle) copies the mappings, so the stored key's bundle is not
                // modified; the changed data reaches storage only through addKey with a new
                // BluetoothKey.
                val newData = Bundle(welvoFen.bundle)
                newData.putInt("unlock_mode", unlockType)
                val newKey = BluetoothKey()
                newKey.bundle = newData
                manager.addKey(newKey)
            } catch (e: Exception) {
                LogUtils2.logErrorWithTag("CarKeyUtil", "update database error!" + e.message)
                bundle.putInt("result_code", 1)
                return bundle
            }
        }
        bundle.putInt("result_code", 0)
        return bundle
    }

    /**
     * Answers under "result_code" with a Boolean, unlike the other handlers, so callers must read
     * it with getBoolean; only the null-extras path puts the Int 1.
     */
    private fun handleIsFeatureSupported(context: Context, extras: Bundle?): Bundle {
        val bundle = Bundle()
        if (extras == null) {
            LogUtils2.logDebugLong(TAG, "extras is null")
            return getFailResultBundle(bundle)
        }
        // A missing "feature" reads as 0, which falls through to the false branch.
        val feature = extras.getInt("feature")
        LogUtils2.logDebugLong(TAG, "handleIsFeatureSupported feature is $feature")
        val companyId = extras.getString("companyId")
        // Feature 1 is the only case that depends on the device and company, through
        // CarKeySupportChecker.
        if (feature == 1) {
            val isCarKeySupport = CarKeySupportChecker.isCarKeySupported(context, companyId)
            LogUtils2.logInfo(TAG, "isCarKeySupport:$isCarKeySupport")
            bundle.putBoolean("result_code", isCarKeySupport)
        }
        else if (feature == BLUETOOTH_KEY_CHECK || feature == DELETE_BLUETOOTH_KEY_BY_WALLET) {
            bundle.putBoolean("result_code", true)
        }
        else if (feature == TORDEREN_CAR_CONTROL) {
            bundle.putBoolean("result_code", true)
        }
        else if (feature == KEY_STATE_CHANGE) {
            bundle.putBoolean("result_code", true)
        }
        else {
            bundle.putBoolean("result_code", false)
        }
        return bundle
    }

    /**
     * The table-style entry points do nothing: queries return null, and update and delete report 0
     * rows.
     */
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?,
    ): Int = 0

    override fun delete(
        uri: Uri,
        selection: String?,
        selectionArgs: Array<out String>?,
    ): Int = 0

    override fun getType(uri: Uri): String? = null

    /**
     * 检查调用方包名是否为钱包应用
     */
    private fun checkCallingPackageIsWallet(): Boolean =
        TextUtils.equals(getCallingPackage(), "com.heytap.tas") ||
            TextUtils.equals(getCallingPackage(), "com.finshell.wallet")

    /**
     * 快捷返回错误结果
     */
    private fun getFailResultBundle(bundle: Bundle): Bundle {
        // Writes 1 into the bundle passed in and returns that same instance, so keys put there
        // earlier stay in it.
        bundle.putInt("result_code", 1)
        return bundle
    }
}
