/*
 * Finds which account package is installed and reads its version. getAccountPkg tries these
 * sources in order: the cached name, the package behind BinderProvider's provider, the owner of
 * the open user-center provider authority, and then a fixed list of candidate packages. The first
 * hit is stored in cachedPackageName for later calls. getAccountPkgVersion builds on that name.
 */
package com.calnotec

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import com.platform.usercenter.common.constants.AcConstants
import com.platform.usercenter.common.util.AcLogUtil
import com.platform.usercenter.tools.ApkInfoHelper

object ApkUtils {
    /**
     * getAccountPkg sets this on its first completed lookup, including the empty fallback, so
     * later calls skip all probing; nothing here clears it.
     */
    private var cachedPackageName: String? = null

    @JvmStatic
    fun getAccountPkgVersion(context: Context): Int {
        // This stays 0 when getPackageInfo throws, so callers cannot tell a failed lookup from a
        // real version 0.
        var version = 0
        val packageName = getAccountPkg(context)
        val pm = context.packageManager
        try {
            val packageInfo = pm.getPackageInfo(packageName, 0)
            version = packageInfo.versionCode
        } catch (e: Exception) {
            AcLogUtil.e("AcApkUtils", "getAccountPkgVersion failed! exception: $e")
        }
        return version
    }

    fun isPackageInstalled(context: Context, packageName: String?): Boolean {
        var flag = true
        try {
            val pm = context.packageManager
            // A null packageName throws at !! inside the try, so it yields false just like an
            // uninstalled package.
            pm.getPackageInfo(packageName!!, PackageManager.GET_ACTIVITIES)
        } catch (e: Exception) {
            flag = false
        }
        return flag
    }

    @JvmStatic
    fun getAccountPkg(context: Context): String {
        cachedPackageName?.let {
            return it
        }
        val appContext = context.applicationContext
        val packageName = BinderProvider.getProviderPackage(appContext)
        if (packageName != null) {
            cachedPackageName = packageName
            return packageName
        }
        val pm = appContext.packageManager
        // API 33 takes the flags-object overload, and older releases use the int flags form.
        val providerInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pm.resolveContentProvider("com.usercenter.authorities.provider.open", PackageManager.ComponentInfoFlags.of(0L))
        } else {
            pm.resolveContentProvider("com.usercenter.authorities.provider.open", 0)
        }
        val info = providerInfo?.packageName
        if (info != null) {
            cachedPackageName = info
            return info
        }
        // When several candidates are installed, the earliest entry wins. When none is found, the
        // empty string is returned and also cached.
        val pkg = when {
            ApkInfoHelper.hasAPK(appContext, AcConstants.getPackageNameNewUserCenterXor8()) -> AcConstants.getPackageNameNewUserCenterXor8()
            ApkInfoHelper.hasAPK(appContext, AcConstants.getHTPackageName()) -> AcConstants.getHTPackageName()
            ApkInfoHelper.hasAPK(appContext, AcConstants.getGreenPackageName()) -> AcConstants.getGreenPackageName()
            ApkInfoHelper.hasAPK(appContext, AcConstants.PACKAGE_NAME_OPUSERCENTER) -> AcConstants.PACKAGE_NAME_OPUSERCENTER
            ApkInfoHelper.hasAPK(appContext, AcConstants.PACKAGE_NAME_OPS_ACCOUNT) -> AcConstants.PACKAGE_NAME_OPS_ACCOUNT
            ApkInfoHelper.hasAPK(appContext, AcConstants.getPackageNameNewAccountUserCenterXor8()) -> AcConstants.getPackageNameNewAccountUserCenterXor8()
            else -> ""
        }
        cachedPackageName = pkg
        return pkg
    }
}
