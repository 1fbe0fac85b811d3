// Stand-in for the account SDK's environment helper (com.platform.usercenter.common.util.AcEnvUtil): the
// calling app's package name and version name.
package com.platform.usercenter.common.util

import android.content.Context

object AcEnvUtil {
    @JvmStatic
    fun getPkgName(context: Context): String = context.packageName

    @JvmStatic
    fun getPkgVersion(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }
}
