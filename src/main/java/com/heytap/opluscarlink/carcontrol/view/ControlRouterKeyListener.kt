/*
 * Handles Back on a dialog for one of two activities chosen by actionType. 0 casts the activity to
 * BluetoothPairActivity, dismisses its progress dialog and finishes it; any other value casts it
 * to ControlRouterActivity and finishes it. An activity of the wrong type throws at the cast on
 * the first key event. A repeatCount of 0 ignores the auto-repeats sent while Back is held.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.DialogInterface
import android.view.KeyEvent
import com.heytap.opluscarlink.carcontrol.view.base.BaseTransparentActivity
import com.oplus.carlink.domain.utils.LogUtils2

class ControlRouterKeyListener(
    private val activity: BaseTransparentActivity,
    private val actionType: Int
) : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        when (actionType) {
            0 -> {
                (activity as BluetoothPairActivity).run {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
                        LogUtils2.logInfo("BluetoothPairActivity", "loading dialog is cancel")
                        dismissProgressDialog()
                        finish()
                    }
                }
            }
            else -> {
                (activity as ControlRouterActivity).run {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
                        LogUtils2.logInfo("ControlRouterActivity", "Cancel unbind car")
                        finish()
                    }
                }
            }
        }
        // Returns false in every case, even after finishing, so the event is never reported as
        // consumed.
        return false
    }
}
