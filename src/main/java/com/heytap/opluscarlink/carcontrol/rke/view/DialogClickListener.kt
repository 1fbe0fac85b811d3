/*
 * Handles a dialog click by choosing a behaviour from the integer action given at construction,
 * casting target to the type that action expects. A target of the wrong type makes the cast throw.
 * Action 0 opens screen-lock settings, 1 starts Bluetooth pairing, 2 finishes a dialog activity
 * with result 3, 3 launches a third-party car app, and any other value invokes target as a
 * no-argument lambda.
 */
package com.heytap.opluscarlink.carcontrol.rke.view

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.biometric.BiometricManager
import com.heytap.opluscarlink.carcontrol.utils.CarControlUtils
import com.heytap.opluscarlink.carcontrol.view.BluetoothPairActivity
import com.heytap.opluscarlink.carcontrol.view.CommonDialogActivity
import com.heytap.opluscarlink.carcontrol.view.OpenCarAppDialogBuilder
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils

class DialogClickListener constructor(private val action: Int, private val target: Any) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (action) {
            0 -> {
                (target as VerifySettingActivity).let {
                    // 本地生物识别和锁屏设置
                    val intent =
                        Intent("oplus.intent.action.settings.SCREEN_LOCK").apply {
                            // Allowing strong biometrics or the device credential lets the user
                            // set up either kind of screen lock.
                            putExtra(
                                "android.provider.extra.BIOMETRIC_AUTHENTICATORS_ALLOWED",
                                BiometricManager.Authenticators.BIOMETRIC_STRONG or
                                        BiometricManager.Authenticators.DEVICE_CREDENTIAL
                            )
                        }
                    it.startActivity(intent)
                    // Failure is reported right after settings open, so the activity reverts its
                    // switch and the user must toggle it again.
                    it.onSecurityVerifyResult(false)
                }
            }

            1 -> {
                (target as BluetoothPairActivity).startPair()
            }

            2 -> {
                (target as CommonDialogActivity).let {
                    // Result 3 is set before finishing, so it is the result the caller receives.
                    it.setResult(3)
                    it.finish()
                }
            }

            3 -> {
                (target as OpenCarAppDialogBuilder).let {
                    val context = it.context
                    val companyInfo = it.companyInfo
                    val thirdpartyPkg = companyInfo.thirdpartyPkg
                    // With no package name, nothing is launched and onConfirm is not called.
                    if (!thirdpartyPkg.isNullOrBlank()) {
                        val appAuthUrl = companyInfo.appAuthUrl
                        val intent: Intent?
                        if (CarControlUtils.isSupportAppAuth(context, companyInfo)
                            && !appAuthUrl.isNullOrBlank()
                        ) {
                            intent = Intent()
                            val uri = Uri.parse(companyInfo.appAuthUrl)
                            intent.setData(uri)
                            intent.setPackage(thirdpartyPkg)
                        } else {
                            // This is null when the package is not installed or has no launcher
                            // activity.
                            intent = context.packageManager.getLaunchIntentForPackage(thirdpartyPkg)
                        }
                        if (null != intent) {
                            // Starting an activity from a context that is not an Activity requires
                            // FLAG_ACTIVITY_NEW_TASK.
                            if (context !is Activity) {
                                intent.setFlags(intent.flags or Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            ComponentUtils.startActivitySafely(context, intent)
                            // onConfirm runs only when an intent was found, after the start was
                            // attempted.
                            it.onConfirm?.invoke()
                        }
                    }
                }
            }

            else -> {
                (target as () -> Unit).invoke()
            }
        }
    }
}
