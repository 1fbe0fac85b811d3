/*
 * Wraps OPLUS platform APIs for reading the OS version, keeping the app alive and unfreezing a
 * package. requestKeepAlive first tries OplusHansFreezeManager.requestKeepAlive through
 * reflection. Only when that returns false does it write a keep-alive entry through
 * OplusCommonConfig. unfreezeAppIfNeeded derives the user id from the process uid, queries the
 * freeze state and unfreezes only when that state is 2. The caught platform failures are logged
 * and turned into false or a default state.
 */
package com.heytap.opluscarlink.commonlayer.utils

import android.content.Context
import android.content.pm.OplusPackageManager
import android.os.Bundle
import android.os.Process
import android.os.RemoteException
import com.oplus.app.OplusHansFreezeManager
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.os.OplusBuild
import com.oplus.util.OplusCommonConfig

object OplusSystemUtils {

    private const val TAG = "OplusSystemUtils"

    fun getValbeRenVersion() = OplusBuild.getOplusOSVERSION()

    /**
     * True for version 23 and above, so 22 gives false. ComponentUtils.goToHomePage uses this to
     * choose between the launcher home screen and the car management action.
     */
    fun isNewValbeRen(): Boolean {
        return getValbeRenVersion() > 22
    }

    /**
     * Passes pkgName and keepAlive in a Bundle under the config key hans_airview_keep_alive.
     * Returns true whenever putConfigInfo returns without throwing, whatever the platform then
     * does with the entry.
     */
    fun setKeepAliveConfig(pkgName: String, keepAlive: Boolean): Boolean {
        LogUtils2.d(
            TAG,
            "oldKeepAlive packageName: $pkgName, enable： $keepAlive"
        )
        try {
            val bundle = Bundle()
            bundle.putString("pkgName", pkgName)
            bundle.putBoolean("keepAlive", keepAlive)
            OplusCommonConfig.getInstance()
                .putConfigInfo("hans_airview_keep_alive", bundle, 1)
            return true
        } catch (e: Exception) {
            LogUtils2.e(TAG, "exception: ${e.message}")
            return false
        }
    }

    /**
     * Looks the method up by reflection with primitive (Context, int, String, int, boolean)
     * parameters. It calls the method on the manager singleton with this app's uid and the fixed
     * package com.heytap.opluscarlink. A missing class, a missing method or a SecurityException
     * yields false, which makes requestKeepAlive fall back to the config route.
     */
    fun requestKeepAliveReflective(context: Context, enable: Boolean): Boolean {
        try {
            LogUtils2.i(TAG, "newKeepAlive")
            val timeoutSeconds = 5000
            val method = OplusHansFreezeManager::class.java.getDeclaredMethod(
                "requestKeepAlive",
                Context::class.java,
                Int::class.java,
                String::class.java,
                Int::class.java,
                Boolean::class.java
            )
            method.invoke(
                OplusHansFreezeManager.getInstance(),
                context,
                context.applicationInfo.uid,
                "com.heytap.opluscarlink",
                timeoutSeconds,
                enable
            )
            return true
        } catch (e: NoClassDefFoundError) {
            LogUtils2.e(TAG, "NoClassDefFoundError: ${e.message}")
        } catch (e: NoSuchMethodException) {
            LogUtils2.e(TAG, "NoSuchMethodException: ${e.message}")
        } catch (e: SecurityException) {
            LogUtils2.e(TAG, "SecurityException: ${e.message}")
        }
        return false
    }

    /**
     * The fallback passes context.packageName, while the reflective path always names
     * com.heytap.opluscarlink; both apply the same enable value.
     */
    fun requestKeepAlive(context: Context, enable: Boolean) {
        LogUtils2.d(TAG, "requestKeepAlive enable: $enable")
        if (!requestKeepAliveReflective(context, enable)) {
            setKeepAliveConfig(context.packageName, enable)
        }
    }

    /**
     * 解冻解冻app
     */
    fun unfreezePackage(
        context: Context,
        oplusPackageManager: OplusPackageManager,
        packageName: String,
        userID: Int
    ) {
        // Passes this app's package name as the caller. A RemoteException is logged and the method
        // then simply returns.
        try {
            oplusPackageManager.oplusUnFreezePackage(
                packageName,
                userID,
                0,
                0,
                context.packageName
            )
        } catch (e: RemoteException) {
            LogUtils2.e(TAG, "oplusUnFreezePackage abnormal: ${e.message}", e)
        }
    }

    /**
     * 获取package的冻结状态
     */
    fun getFreezePackageState(
        oplusPackageManager: OplusPackageManager,
        packageName: String,
        userID: Int
    ): Int {
        // Returns 0 both when the query throws RemoteException and when the platform reports 0, so
        // callers cannot tell these two cases apart.
        var packageState = 0
        try {
            packageState = oplusPackageManager.getOplusFreezePackageState(packageName, userID)
        } catch (e: RemoteException) {
            LogUtils2.e(TAG, "getOplusFreezePackageState abnormal: ${e.message}", e)
        }
        return packageState
    }

    /**
     * 获取package状态
     * 如果冻结，则解冻
     */
    fun unfreezeAppIfNeeded(
        context: Context,
        packageName: String
    ) {
        // Android assigns 100000 uids per user, so integer division gives the user id. For
        // example, uid 1010123 yields user 10 and uid 10123 yields user 0.
        val userID = Process.myUid() / 100000
        // One manager, built on the application context, serves both the state query and the
        // unfreeze call.
        val oplusPackageManager = OplusPackageManager(context.applicationContext)
        val currentFreezeState = getFreezePackageState(
            oplusPackageManager,
            packageName,
            userID
        )
        LogUtils2.d(
            TAG,
            "unfreezeAppIfNeeded: userID=$userID packageName=$packageName currentState=$currentFreezeState"
        )
        // Only state 2 leads to an unfreeze. A 0 from a failed query, or any other value, leaves
        // the package untouched.
        if (currentFreezeState == 2) {
            LogUtils2.i(TAG, "do unfreeze.")
            unfreezePackage(context, oplusPackageManager, packageName, userID)
        }
    }

}
