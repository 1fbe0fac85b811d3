/*
 * Handles dialog dismissal. Action 0 reports a failed security check to the verify settings
 * activity, which reverts its switch. Any other action invokes the helper's optional onCancel.
 */
package com.heytap.opluscarlink.carcontrol.rke.view

import android.content.DialogInterface
import com.heytap.opluscarlink.carcontrol.view.OpenCarAppDialogHelper

class DialogDismissListener(private val action: Int, private val target: Any) :
    DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        when(action) {
            0 -> {
                (target as VerifySettingActivity).let {
                    it.onSecurityVerifyResult(false)
                }
            }
            else -> {
                (target as OpenCarAppDialogHelper).let {
                    it.onCancel?.invoke()
                }
            }
        }
    }
}
