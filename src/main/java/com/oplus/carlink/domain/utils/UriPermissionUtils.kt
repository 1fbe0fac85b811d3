package com.oplus.carlink.domain.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Read grants of the app's content URIs to other apps (launcher, assistant screen...). A failing
 * grant or revoke is only logged.
 */
object UriPermissionUtils {

    private const val TAG = "UriPermissionUtils"

    @JvmStatic
    fun grantUriPermissionForAllPackages(context: Context, uri: Uri, packageName: String) {
        try {
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } catch (e: Exception) {
            LogUtils2.logErrorWithTag(TAG, "grant uri error! ${e.message}")
        }
    }

    @JvmStatic
    fun revokeUriPermissionForAllPackages(context: Context, uri: Uri, packageName: String) {
        try {
            context.revokeUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } catch (e: Exception) {
            LogUtils2.logErrorWithTag(TAG, "revoke uri error! ${e.message}")
        }
    }
}
