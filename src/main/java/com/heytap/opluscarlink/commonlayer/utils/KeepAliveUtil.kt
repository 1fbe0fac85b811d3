package com.heytap.opluscarlink.commonlayer.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/** Opens the system page where the user lets a car app keep running (SetupDialogRunnable's "set up" button). */
object KeepAliveUtil {
    fun toSupport(context: Context, packageName: String) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName"))
        ComponentUtils.ensureNewTaskFlag(context, intent)
        context.startActivity(intent)
    }
}
