package com.oplus.carlink.domain.utils

import android.content.Context
import android.net.Uri

/**
 * Hides ids (car ids, account ids...) in log texts: only the first and last two characters stay.
 */
object Masker {

    @JvmStatic
    fun mask(value: String?): String {
        if (value == null) return "null"
        if (value.length <= 4) return "*".repeat(value.length)
        return value.take(2) + "*".repeat(value.length - 4) + value.takeLast(2)
    }

    /** Lets [packageName] read the content uri given as text (an image or icon uri). */
    @JvmStatic
    fun grantUriPermission(context: Context?, uri: String?, packageName: String) {
        if (context == null || uri.isNullOrEmpty()) return
        UriPermissionUtils.grantUriPermissionForAllPackages(context, Uri.parse(uri), packageName)
    }

    @JvmStatic
    fun revokeUriPermission(context: Context?, uri: String?, packageName: String) {
        if (context == null || uri.isNullOrEmpty()) return
        UriPermissionUtils.revokeUriPermissionForAllPackages(context, Uri.parse(uri), packageName)
    }

    /** An icon handed to another package is shared by granting it read access to the icon's uri. */
    @JvmStatic
    fun saveIcon(context: Context?, iconUri: String?, packageName: String) =
        grantUriPermission(context, iconUri, packageName)

    @JvmStatic
    fun removeIcon(context: Context?, iconUri: String?, packageName: String) =
        revokeUriPermission(context, iconUri, packageName)
}
