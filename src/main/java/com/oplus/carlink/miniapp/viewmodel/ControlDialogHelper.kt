package com.oplus.carlink.miniapp.viewmodel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.cache.JsonCacheManager
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.BluetoothPairActivity
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.CarControlDetailActivity
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.domain.entity.channel.ChannelStatementParam
import com.oplus.carlink.domain.utils.LogUtils2
import dialog.CoUIAlertDialogBuilder

/**
 * The mini app's page jumps (also called JumpPageManager by the mini home screen): links, the
 * user statement, the car's page on the inner screen, reconnecting, and the dialogs that lead
 * there. The car is named by its id (title) and name (subtitle), as the home model holds them.
 */
class ControlDialogHelper private constructor(private val context: Context) {

    /** Opens [intent]; false when nothing could be started. */
    fun route(intent: Intent, options: Bundle?): Boolean {
        return try {
            ComponentUtils.ensureNewTaskFlag(context, intent)
            context.startActivity(intent, options)
            true
        } catch (e: Exception) {
            LogUtils2.logErrorWithTag(TAG, "route failed ${e.message}")
            false
        }
    }

    fun startPage(intent: Intent, options: Bundle?): Boolean {
        intent.setPackage(context.packageName)
        return route(intent, options)
    }

    /** Opens the user statement page; its result comes back under [requestCode]. */
    fun toUserStatement(activity: Activity, requestCode: Int) {
        val intent = Intent().apply {
            setPackage(activity.packageName)
            data = Uri.parse("card://carlink.heytap.com/statement").buildUpon()
                .appendQueryParameter("operation", "agree")
                .appendQueryParameter("param", JsonCacheManager.toJson(ChannelStatementParam("userStatement", true, "loginAccount")))
                .build()
        }
        ComponentUtils.startActivityResultSafely(activity, intent, requestCode)
    }

    /** Shows the car's control page on the inner screen. */
    fun toInnerScreen(carId: String?, carName: String?) {
        CarControlDetailActivity.Launcher.start(context, carId = carId, title = carName)
    }

    /** Opens the Bluetooth pairing page to connect the digital-key car again. */
    fun toReconnectCar(activity: Activity, carId: String?, carName: String?) {
        val intent = Intent(activity, BluetoothPairActivity::class.java).apply {
            putExtra("digitalKeyId", carId)
            putExtra("key_car_name", carName)
        }
        ComponentUtils.startActivitySafely(activity, intent)
    }

    /** The car needs a permission granted on the inner screen; the dialog leads there. */
    fun showPermissionSettingDialog(activityContext: Context, carId: String?, carName: String?) {
        showInnerScreenDialog(activityContext, R.string.mini_permission_setting_tip, carId, carName)
    }

    /** The car's state can only be dealt with on the inner screen; the dialog leads there. */
    fun showStatusDialog(carId: String?, carName: String?) {
        showInnerScreenDialog(context, R.string.mini_car_status_tip, carId, carName)
    }

    private fun showInnerScreenDialog(dialogContext: Context, messageRes: Int, carId: String?, carName: String?) {
        CoUIAlertDialogBuilder(dialogContext)
            .setMessage(messageRes)
            .setPositiveButton(R.string.mini_go_to_inner_screen) { _, _ -> toInnerScreen(carId, carName) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    companion object {
        private const val TAG = "CarKey.JumpPageManager"

        @JvmStatic
        fun getInstance(context: Context): ControlDialogHelper = ControlDialogHelper(context)

        @JvmStatic
        fun open(context: Context): ControlDialogHelper = getInstance(context)

        /** Nothing to set up: each call works on the context it is given. */
        @JvmStatic
        fun prepare(activity: Activity) {
            LogUtils2.logDebugLong(TAG, "prepare ${activity.localClassName}")
        }

        @JvmStatic
        fun showUserStatement(activity: Activity, requestCode: Int) {
            getInstance(activity).toUserStatement(activity, requestCode)
        }
    }
}
