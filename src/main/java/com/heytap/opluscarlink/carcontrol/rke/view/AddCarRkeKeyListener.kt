/*
 * Handles keys on the loading dialog. A Back press dismisses the activity's loading dialog and
 * closes the activity.
 */
package com.heytap.opluscarlink.carcontrol.rke.view

import android.content.DialogInterface
import android.view.KeyEvent
import com.oplus.carlink.domain.utils.LogUtils2

class AddCarRkeKeyListener(private val activity: AddCarRKEActivity) :
    DialogInterface.OnKeyListener {
    companion object {
        private const val INITIAL_CODE: Int = 0
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        // Only events with repeat count 0 act, so auto-repeats from holding Back are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == INITIAL_CODE) {
            LogUtils2.logInfo("AddCarRKEActivity", "loading dialog is cancel")
            activity.loadingDialog2?.dismiss()
            activity.finish()
        }
        // Returning false leaves the event unconsumed, so the dialog's own key handling still
        // runs.
        return false
    }

}
