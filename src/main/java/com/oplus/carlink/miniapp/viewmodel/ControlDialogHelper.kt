package com.oplus.carlink.miniapp.viewmodel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import app.cache.JsonCacheManager
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.domain.entity.channel.ChannelStatementParam
import com.oplus.carlink.domain.utils.LogUtils2
import dialog.CoUIAlertDialogBuilder

/**
 * The dialogs and page routes the car pages open: the user statement (for a result), a status
 * dialog, the permission-settings dialog and a plain route to an intent.
 */
class ControlDialogHelper private constructor(private val context: Context) {

    /** Starts intent from this helper's context; false when nothing can handle it. */
    fun route(intent: Intent, options: Bundle?): Boolean {
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent, options)
            true
        } catch (e: Exception) {
            LogUtils2.logErrorWithTag(TAG, "route failed: ${e.message}")
            false
        }
    }

    /** Shows the car's status title and subtitle in a dialog with one button. */
    fun showStatusDialog(title: String?, subTitle: String?) {
        CoUIAlertDialogBuilder(context).apply {
            setTitle(title)
            setMessage(subTitle)
            setPositiveButton(android.R.string.ok, null)
        }.show()
    }

    /** Explains a missing permission and offers this app's settings page. */
    fun showPermissionSettingDialog(context: Context, title: String?, subTitle: String?) {
        CoUIAlertDialogBuilder(context).apply {
            setTitle(title)
            setMessage(subTitle)
            setPositiveButton(R.string.detail_go_to_settings) { _, _ ->
                ComponentUtils.startActivitySafely(
                    context,
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                )
            }
            setNegativeButton(android.R.string.cancel, null)
        }.show()
    }

    companion object {
        private const val TAG = "ControlDialogHelper"

        fun getInstance(context: Context) = ControlDialogHelper(context)

        fun open(context: Context) = ControlDialogHelper(context)

        /** Closes the system dialogs over the page that is about to ask for the statement. */
        fun prepare(activity: Activity) {
            activity.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
        }

        /**
         * Opens the user statement page of this app; the answer comes back to the activity's
         * onActivityResult with requestCode (RESULT_OK when agreed).
         */
        fun showUserStatement(activity: Activity, requestCode: Int) {
            val param = ChannelStatementParam("userStatement", true, "loginAccount")
            val intent = Intent().apply {
                setPackage(activity.packageName)
                data = Uri.parse("card://carlink.example/statement").buildUpon()
                    .appendQueryParameter("operation", "agree")
                    .appendQueryParameter("param", JsonCacheManager.toJson(param))
                    .build()
            }
            try {
                activity.startActivityForResult(intent, requestCode)
            } catch (e: Exception) {
                LogUtils2.logErrorWithTag(TAG, "showUserStatement failed: ${e.message}")
                activity.finish()
            }
        }
    }
}
