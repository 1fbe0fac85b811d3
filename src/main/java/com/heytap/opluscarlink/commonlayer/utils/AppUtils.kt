package com.heytap.opluscarlink.commonlayer.utils

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.Settings
import app.CarStatusUtils
import com.oplus.carlink.domain.utils.LogUtils2

/**
 * Package, OS feature and OCar checks shared by the app (callers once named it AppUtils and
 * AppUtils2).
 */
object AppUtils {

    private const val TAG = "AppUtils"

    private const val OCAR_PACKAGE = "com.oplus.ocar"

    private const val WALLET_PACKAGE = "com.finshell.wallet"

    private const val WALLET_PACKAGE_OLD = "com.heytap.tas"

    /** The OCar provider that answers getRunningMode. */
    @JvmField
    val runningModeUri: Uri = Uri.parse("content://com.oplus.ocar.settings.carlink.CarLinkProvider")

    /** Guards the cached header icon file shared between provider calls. */
    @JvmField
    val lock = Any()

    /** Source of the last car command (a CommandSource.source value). */
    @JvmField
    @Volatile
    var commandSource: String? = null

    @JvmStatic
    fun isAppInstalled(context: Context, packageName: String?): Boolean {
        if (packageName.isNullOrEmpty()) return false
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /** Version code of the package, or -1 when it is not installed. */
    @JvmStatic
    fun getVersionCode(context: Context, packageName: String?): Long {
        if (packageName.isNullOrEmpty()) return -1L
        return try {
            context.packageManager.getPackageInfo(packageName, 0).longVersionCode
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtils2.logWarning(TAG, "getVersionCode, $packageName not installed")
            -1L
        }
    }

    @JvmStatic
    fun getAppName(context: Context, packageName: String?): String {
        if (packageName.isNullOrEmpty()) return ""
        return try {
            val pm = context.packageManager
            pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    @JvmStatic
    fun getAppIcon(context: Context, packageName: String?): Drawable? {
        if (packageName.isNullOrEmpty()) return null
        return try {
            context.packageManager.getApplicationIcon(packageName)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    /**
     * An OS feature switch: on when the system declares the feature, else the given default.
     */
    @JvmStatic
    fun isFeatureEnabled(context: Context, feature: String, defaultValue: Boolean): Boolean {
        val declared = try {
            context.packageManager.hasSystemFeature(feature)
        } catch (e: Exception) {
            LogUtils2.logErrorWithTag(TAG, "isFeatureEnabled $feature: ${e.message}")
            false
        }
        return declared || defaultValue
    }

    @JvmStatic
    fun isDarkMode(context: Context): Boolean {
        return (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES
    }

    /** The wallet app: the new package when installed, else the old one. */
    @JvmStatic
    fun getWalletPackageName(context: Context): String {
        return if (isAppInstalled(context, WALLET_PACKAGE)) WALLET_PACKAGE else WALLET_PACKAGE_OLD
    }

    @JvmStatic
    fun isOCarInstalled(context: Context): Boolean = isAppInstalled(context, OCAR_PACKAGE)

    /** OCar is enabled when it is installed and not disabled by the user. */
    @JvmStatic
    fun isOCarEnabled(): Boolean {
        val context = CarStatusUtils.applicationContext
        if (!isOCarInstalled(context)) return false
        val state = context.packageManager.getApplicationEnabledSetting(OCAR_PACKAGE)
        return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED &&
            state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
    }

    @JvmStatic
    fun isOsVersionSupported(): Boolean = OplusSystemUtils.isNewValbeRen()

    /** True on a car head unit, where the phone-side car link entries are hidden. */
    @JvmStatic
    fun isCarLinkSupported(context: Context): Boolean {
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE)
    }

    @JvmStatic
    fun isSellMode(context: Context): Boolean {
        return Settings.Global.getInt(context.contentResolver, "sell_mode", 0) == 1
    }

    @JvmStatic
    fun isLostMode(context: Context): Boolean {
        return Settings.Global.getInt(context.contentResolver, "lost_mode", 0) == 1
    }

    @JvmStatic
    fun isBluetoothUnlockOpened(context: Context): Boolean {
        return Settings.Secure.getInt(context.contentResolver, "bluetooth_unlock_opened", 0) == 1
    }

    @JvmStatic
    fun isMainProcess(context: Context): Boolean {
        return Application.getProcessName() == context.packageName
    }
}
