/*
 * Shows a snackbar for a JumpErrorCode over a transparent activity. ErrorCodeLauncher builds the
 * intent from the application context with the error code and car id as extras, then starts it in
 * mini app mode on the outer screen or normally otherwise. onCreate finishes at once when the car
 * id is empty or the code is missing; otherwise it posts the snackbar after 500 ms. The snackbar's
 * callback reports an ALS result to JumpErrorCodeManager and then finishes the activity.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.Intent
import android.os.Build
import android.os.Bundle
import app.CarStatusUtils
import com.garberex.appcompat.snackbar.COUISnackBar
import com.heytap.opluscarlink.carcontrol.view.base.BaseTransparentActivity
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.domain.entity.common.JumpErrorCode
import com.oplus.carlink.domain.utils.LogUtils2
import com.heytap.opluscarlink.commonlayer.utils.ScreenUtils

class JumpErrorCodeActivity : BaseTransparentActivity(){

    /**
     * Kept so a later showToast call can dismiss the previous snackbar first.
     */
    private var snackBar: COUISnackBar? = null
    var carId = ""

    companion object {
        private const val TAG = "JumpErrorCodeActivity"
        const val NO_FLAG = 0
    }

    object ErrorCodeLauncher {
        @JvmStatic
        fun launch(errorCode: JumpErrorCode?, carId: String?) {
            val context = CarStatusUtils.applicationContext
            val intent = Intent(context, JumpErrorCodeActivity::class.java).apply {
                // NEW_TASK is required because the start comes from the application context, not
                // from an activity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // These extra keys must match the ones read in onCreate.
                putExtra("KEY_STANDBY_CAR", errorCode)
                putExtra("car_id", carId)
            }
            if (
                ScreenUtils.getCurrentScreenType(
                    context
                ) == ScreenUtils.ScreenType.SCREEN_TYPE_OUTER
            ) {
                ComponentUtils.startActivityInMiniApp(
                    context,
                    intent
                )
            } else {
                ComponentUtils.startActivitySafely(
                    context,
                    intent
                )
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On Android 13 and above the extra is read through IntentCompatUtils. Older versions use
        // the untyped getSerializableExtra with a safe cast, which yields null on a type mismatch.
        val deeplinkErrorCode: JumpErrorCode? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            IntentCompatUtils.getJumpErrorCode(intent)
        } else {
            intent.getSerializableExtra("KEY_STANDBY_CAR") as? JumpErrorCode
        }
        // A missing extra becomes an empty string, so the check below covers both cases.
        carId = intent.getStringExtra("car_id") ?: ""
        if (carId.isEmpty()) {
            LogUtils2.logErrorWithTag(TAG, "carId is empty.")
            finish()
            return
        }
        LogUtils2.logDebugLong(TAG, "deeplinkErrorCode：$deeplinkErrorCode")
        // A null error code finishes the activity without showing anything.
        deeplinkErrorCode?.let {
            this.showToast(it.redirectData.message, it.redirectData.actionName, it)
        } ?: finish()
    }

    private fun showToast(message: String?, actionName: String?, standbyCar: JumpErrorCode) {
        snackBar?.dismiss(true)
        // The lambda runs after 500 ms on the decor view. If the service lookup returns null it
        // exits early, and no snackbar is shown.
        window.decorView.postDelayed({
            val carStatusService =
                Game.getInstance().getService(CarStatusService::class.java) ?: return@postDelayed
            val carFusionDataLiveData =
                carStatusService.fetchCarFusionDataLiveData(carId)
            val carFusionData = carFusionDataLiveData?.value
            // A snackbar is built only when timePassedALS is present; otherwise snackBar becomes
            // null and show() is skipped.
            snackBar = carFusionData?.carBaseStatusInfo?.timePassedALS?.let {
                SnackBarUtil.getSnackBarDigitalIn(
                    window.decorView,
                    message,
                    actionName,
                    AppUtils.getWalletPackageName(
                        this.applicationContext
                    )
                ) { _, _, _ ->
                    AlsUtils.ALSCarResult("jumpErrorCodeActivity", it)?.let {
                        // Only a non-null ALS result is reported, but finish runs in either case.
                        JumpErrorCodeManager.onResult(
                            standbyCar,
                            it
                        )
                    }
                    finish()
                }
            }
            snackBar?.show()
        }, 500)
    }
}
