/*
 * Reacts to a dialog's dismissal according to actionType. 0 ends CommonDialogActivity with
 * RESULT_CANCELED unless it is already finishing, 1 finishes ControlRouterActivity, and any other
 * value clears StatementActivity's statementPanel. The activity must match the case, or the cast
 * throws.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.app.Activity
import android.content.DialogInterface
import com.heytap.opluscarlink.carcontrol.view.base.BaseTransparentActivity
import com.oplus.carlink.domain.utils.LogUtils2

class DialogDismissListener2(private val activity: BaseTransparentActivity, private val actionType: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        when (actionType) {
            0 -> {
                (activity as CommonDialogActivity).run {
                    if (!isFinishing) {
                        setResult(Activity.RESULT_CANCELED)
                        finish()
                    }
                }
            }
            1 -> {
                (activity as ControlRouterActivity).run {
                    finish()
                }
            }
            else -> {
                (activity as StatementActivity).run {
                    LogUtils2.logInfo("StatementActivity", "statementPanel dismiss")
                    // Clearing the reference makes DialogKeyListener's statementPanel?.let skip,
                    // so Back does not try to dismiss a panel that is already gone.
                    statementPanel = null
                }
            }
        }
    }
}
