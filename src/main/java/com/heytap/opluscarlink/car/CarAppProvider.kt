/*
 * Serves other apps through the ContentProvider call() entry only: call() maps a method string to
 * a private handler and returns that handler's Bundle. The handlers look up the car key, toggle or
 * read its state, report whether features are supported or enabled, and record OCS authorizations.
 * handleSetOcsPermits stores an entry per pid under carlink_authed_apps. Both feature-support
 * paths look up the pid from Binder.getCallingPid() in that store and answer false when no entry
 * is found, so OCS must first report a pid through setOcsPermits. Most handlers answer under
 * result_code, which is boolean or int depending on the handler. The OCS handler answers under
 * is_ocs_check_pass.
 */
package com.heytap.opluscarlink.car

import android.annotation.SuppressLint
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Binder
import android.os.Bundle

import app.CarStatusUtils
import app.carkey.bridge.CarKeyUtil
import app.carlink.WelvoFenManager
import app.carlink.CarlinkContext
import com.heytap.opluscarlink.carkey.CarKeySupportChecker
import com.heytap.opluscarlink.carcontrol.alert.CalnoMexHelper
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils

/**
 * App内部的Provider
 */
class CarAppProvider : ContentProvider() {

    /**
     * No setup happens here; each handler gets the context and the CarlinkContext or
     * WelvoFenManager instances when it is called.
     */
    override fun onCreate(): Boolean {
        return false
    }

    /**
     * 检查方法调用 [call] 入参合法性
     */
    @SuppressLint("ContentProviderCall")
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        LogUtils2.logInfo(TAG, "method: $method")

        // Starts empty, so a method string matching no branch returns a Bundle with no result_code
        // at all.
        var result = Bundle()

        // Every handler reads extras, so a null Bundle stops here for all methods, even those
        // whose handlers report an int result_code.
        if (context == null || extras == null) {
            LogUtils2.logDebugLong(TAG, "getContext is null or extras is null, return")
            result.putBoolean("result_code", false)
            return result
        }

        when (method) {
            METHOD_IS_KEY_EXIST -> {
                result = handleIsKeyExist(extras)
            }

            METHOD_IS_FEATURE_SUPPORT -> {
                // An arg of exactly "flag" routes to the multi-flag check (flags 1, 2, 3, 5). Any
                // other arg, including null, uses the older path, where extras "feature" must be
                // 1.
                result = if (arg == FLAG) {
                    checkFeatureSupported(extras)
                } else {
                    handleIsFeatureSupported(extras)
                }
            }

            METHOD_IS_FEATURE_ENABLED -> {
                result = handleIsFeatureEnabled(extras)
            }

            METHOD_GET_KEY_STATE -> {
                result = handleGetKeyState(extras)
            }

            METHOD_SET_KEY_STATE -> {
                result = handleSetKeyState(extras)
            }

            METHOD_SET_OCS_RESULT -> {
                result = handleSetOcsPermits(extras)
            }

            else -> {}
        }
        return result
    }

    /**
     * Only call() has behavior; the URI operations return null or 0 and touch no data.
     */
    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        s: String?,
        strings: Array<String>?,
        s2: String?
    ): Cursor? {
        return null
    }

    override fun update(
        uri: Uri,
        contentValues: ContentValues?,
        s: String?,
        strings: Array<String>?
    ): Int {
        return 0
    }

    override fun delete(uri: Uri, s: String?, strings: Array<String>?): Int {
        return 0
    }

    /**
     * 处理是否存在ocs调用结果
     */
    private fun handleSetOcsPermits(extras: Bundle): Bundle {
        val bundle = Bundle()

        // callingPackage is null when the caller cannot be identified, and null fails both
        // comparisons.
        if (PACKAGE_NAME_OCS_OLD != callingPackage
            && PACKAGE_NAME_OCS_NEW != callingPackage
        ) {
            LogUtils2.logErrorWithTag(TAG, "not from ocs, return")
            bundle.putBoolean(IS_OCS_CHECK_PASS, false)
            return bundle
        }

        // Either permission is enough: the new one is checked only when the old one is missing.
        // With a null context both safe calls yield null, which is not GRANTED, so the caller is
        // rejected.
        if (context?.checkCallingPermission(
                PERMISSION_OCS_OLD
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (context?.checkCallingPermission(
                    PERMISSION_OCS_NEW
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                LogUtils2.logErrorWithTag(TAG, "permission not granted, return")
                bundle.putBoolean(IS_OCS_CHECK_PASS, false)
                return bundle
            }
        }

        if (context != null) {
            val carlinkContext: CarlinkContext =
                CarlinkContext.Factory.getInstance(context!!)
            // Bundle.getInt returns 0 for a missing key, so a request without uid or pid stores 0
            // for that value.
            val uid = extras.getInt("uid")
            val pid = extras.getInt("pid")
            val packageName = extras.getString("package_name")
            val permits = extras.getInt("permits")
            // The pid string and carlink_authed_apps given here are the ones the two feature
            // checks later look up, where -1 means no entry.
            SpUtils.putInt(carlinkContext.context, uid, "carlink_authed_apps", pid.toString())
            LogUtils2.logDebugLong(
                "CarKey.AuthManager", "addAuthedApp, pid: " + pid + " " + "uid: " + uid
            )
            // Set to true only after the entry is written; with a null context the Bundle carries
            // no is_ocs_check_pass key.
            bundle.putBoolean(IS_OCS_CHECK_PASS, true)
        }

        return bundle
    }

    /**
     * 设置手机钥匙状态
     */
    private fun handleSetKeyState(extras: Bundle): Bundle {
        var result = Bundle()
        // 3 is the fallback result_code when there is no context; otherwise the whole Bundle comes
        // from CarKeyUtil and replaces this one.
        result.putInt("result_code", 3)
        if (context != null) {
            result = CarKeyUtil.enableOrDisableWelvoFen(
                context!!, extras
            )
        }
        return result
    }

    /**
     * 获取手机钥匙状态
     */
    private fun handleGetKeyState(extras: Bundle): Bundle {
        var result = Bundle()
        // Same fallback as the setter: result_code 3 unless CarKeyUtil supplies the Bundle.
        result.putInt("result_code", 3)
        if (context != null) {
            result = CarKeyUtil.getWelvoFenState(
                context!!, extras
            )
        }
        return result
    }

    /**
     * 处理某功能是否开启调用结果
     */
    private fun handleIsFeatureEnabled(extras: Bundle): Bundle {
        val bundle = Bundle()
        bundle.putInt("result_code", 3)
        // Only flag 4 is answered; any other flag, or a missing one read as 0, leaves result_code
        // at 3.
        val flag = extras.getInt(FLAG)
        if (flag == 4 && context != null) {
            bundle.putInt(
                "result_code",
                CalnoMexHelper.getFluidCloudSwitchState(context!!, "536875808")
            )
        }
        return bundle
    }

    /**
     * 处理是否存在手机钥匙调用结果
     */
    private fun handleIsKeyExist(extras: Bundle): Bundle {
        val bundle = Bundle()
        // Defaults to false and is returned unchanged when the caller's package is unknown.
        bundle.putBoolean("result_code", false)
        if (getCallingPackage() == null) {
            return bundle
        }
        val carId = extras.getString("carId")
        val welvoFenManager: WelvoFenManager =
            WelvoFenManager.getInstance(CarStatusUtils.applicationContext)
        // The lookup is scoped to both carId and the caller's package; carId is null if extras
        // lack it.
        val welvoFen = welvoFenManager.findKey(carId, callingPackage)
        // A key counts only if it is found and its openCardStatus is 0; a key found with status 1
        // gives false.
        val isWelvoFenExists =
            welvoFen != null && welvoFen.openCardStatus == 0
        bundle.putBoolean(
            "result_code",
            isWelvoFenExists
        )
        LogUtils2.logInfo(
            TAG, "handleIsKeyExist $isWelvoFenExists"
        )
        return bundle
    }

    /**
     * 处理是否支持功能调用结果
     */
    private fun handleIsFeatureSupported(extras: Bundle): Bundle {
        // A missing feature reads as 0, which isFeatureSupportedWelvoFen rejects.
        val featureFlags: Int = extras.getInt("feature")
        val companyId: String? = extras.getString("companyId")
        // The pid comes from Binder, not from extras. The check passes only if OCS earlier
        // reported this same pid through setOcsPermits.
        val pid = Binder.getCallingPid()
        val bundle = Bundle()
        if (context != null) {
            val carlinkContext: CarlinkContext =
                CarlinkContext.Factory.getInstance(context!!)
            // -1 is both the default passed in and the value meaning no entry.
            if (SpUtils.getInt(carlinkContext.context, -1, "carlink_authed_apps", pid.toString()) == -1) {
                LogUtils2.logInfo(TAG, "pid: " + pid + " is not authed")
                bundle.putBoolean("result_code", false)
                return bundle
            }
        }
        bundle.putBoolean(
            "result_code",
            isFeatureSupportedWelvoFen(companyId, featureFlags)
        )
        return bundle
    }

    /**
     * 校验某功能是否支持
     */
    private fun checkFeatureSupported(extras: Bundle): Bundle {
        // A missing flag reads as 0, which isFeatureFlagSupportedImpl maps to false.
        val flag = extras.getInt(FLAG)
        val companyId = extras.getString("companyId")
        LogUtils2.logDebugLong(TAG, "check flag : $flag, is supported.")

        //auth the pid
        val pid = Binder.getCallingPid()
        val bundle = Bundle()
        if (context != null) {
            val carlinkContext: CarlinkContext = CarlinkContext.Factory.getInstance(context!!)
            // The stored value is only compared with -1 and not used further.
            val uid: Int = SpUtils.getInt(carlinkContext.context, -1, "carlink_authed_apps", pid.toString())
            if (uid == -1) {
                LogUtils2.logInfo(TAG, "pid: " + pid + " is not authed")
                bundle.putBoolean("result_code", false)
                return bundle
            }
        }
        bundle.putBoolean("result_code", isFeatureFlagSupportedImpl(companyId, flag))
        return bundle
    }

    /**
     * 是否支持某功能实现
     */
    private fun isFeatureFlagSupportedImpl(companyId: String?, flag: Int): Boolean {
        // 1 asks for car key support and 2 for car control. 3 needs both, and && skips the control
        // check when the key check fails: flag 3 with a null companyId returns false without
        // checking control. 5 is always true, and anything else is false.
        if (flag == 1) {
            return isFeatureSupportedWelvoFen(companyId, 1)
        } else if (flag == 2) {
            return checkFeatureSupportedControl()
        } else if (flag == 3) {
            LogUtils2.logDebugLong(
                TAG,
                "control and welvoFen support?"
            )
            return isFeatureSupportedWelvoFen(
                companyId,
                1
            ) && checkFeatureSupportedControl()
        } else if (flag == 5) {
            return true
        }
        return false
    }

    /**
     * 检查系统是否支持车控
     */
    private fun checkFeatureSupportedControl(): Boolean {
        // 判断OS是否支持车控
        if (!AppUtils.isAppInstalled(
                CarStatusUtils.applicationContext,
                "com.coloros.assistantscreen"
            )
        ) {
            LogUtils2.logWarning(
                TAG,
                "Assistantscreen is not installed, os not support car control."
            )
            return false
        }
        // Read only once the assistant screen package is installed; both checks must pass for
        // true.
        val carControlSwitch = AppUtils.isFeatureEnabled(
            CarStatusUtils.applicationContext, "os.carlink.carcontrol", true
        )
        if (!carControlSwitch) {
            LogUtils2.logWarning(
                TAG,
                "Car control feature value is false, os not support car control."
            )
            return false
        }
        return true
    }

    /**
     * 是否支持手机钥匙功能
     */
    private fun isFeatureSupportedWelvoFen(companyId: String?, flag: Int): Boolean {
        // Only 1 passes. Callers here pass 1 or the raw feature value from extras.
        if (flag != 1) {
            LogUtils2.logDebugLong(TAG, "only support bt_Key now")
            return false
        }
        // A missing companyId fails before CarKeySupportChecker is consulted.
        if (companyId == null) {
            LogUtils2.logErrorWithTag(TAG, "Company id is null.")
            return false
        }
        // Without a context the checker cannot run, so the answer is false.
        if (context != null) {
            return CarKeySupportChecker.isCarKeySupported(context!!, companyId)
        }
        return false
    }

    /**
     * Resolves a package's uid through PackageManager, returning -1 for a null name, a null
     * context or a package that is not installed; the NameNotFoundException is caught and logged.
     */
    private fun getUidByPackageName(packageName: String?): Int {
        if (packageName == null) {
            LogUtils2.logErrorWithTag(TAG, "package name is null when get by uid.")
            return -1
        }
        var uid = -1
        try {
            val info: ApplicationInfo? =
                context?.packageManager?.getApplicationInfo(
                    packageName, 0
                )
            if (info != null) {
                uid = info.uid
                LogUtils2.logDebugLong(
                    TAG,
                    "getUidByPackageName: uid: $uid"
                )
            }
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtils2.logErrorWithTag(TAG, "NameNotFoundException: " + e.message)
        }
        return uid
    }


    companion object {
        private const val TAG: String = "CarKey.CarAppProvider"

        private const val FLAG: String = "flag"

        /**
         * call() compares these strings exactly, spelling included; any other string gets an empty
         * Bundle.
         */
        private const val METHOD_IS_KEY_EXIST: String = "isWelvoFenExist"
        private const val METHOD_IS_FEATURE_SUPPORT: String = "isFeatureSupport"
        private const val METHOD_IS_FEATURE_ENABLED: String = "isFeatureEnabled"
        private const val METHOD_GET_KEY_STATE: String = "getBluetoothKetState"
        private const val METHOD_SET_KEY_STATE: String = "setBluetoothKetState"
        private const val METHOD_SET_OCS_RESULT: String = "setOcsPermits"


        /**
         * Result key for the OCS handler alone, separate from the result_code used by the other
         * handlers.
         */
        private const val IS_OCS_CHECK_PASS: String = "is_ocs_check_pass"
        /**
         * Each old/new pair is accepted interchangeably: either package name and either permission
         * passes its check.
         */
        private const val PERMISSION_OCS_OLD: String = "com.oppo.permission.safe.AUTHENTICATE"
        private const val PERMISSION_OCS_NEW: String = "com.oplus.permission.safe.AUTHENTICATE"
        private const val PACKAGE_NAME_OCS_OLD: String = "com.coloros.ocs.opencapabilityservice"
        private const val PACKAGE_NAME_OCS_NEW: String = "com.oplus.ocs"
    }
}
