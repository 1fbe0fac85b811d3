/*
 * Handles Back on a dialog according to actionType. 0 dismisses BluetoothPairActivity's progress
 * dialog and finishes it, as ControlRouterKeyListener's case 0 does. Any other value has
 * StatementActivity dismiss its statementPanel as a bottom sheet with DismissStatementPanelAction.
 * The activity type must match the case, or the cast throws.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.DialogInterface
import android.view.KeyEvent
import com.heytap.opluscarlink.carcontrol.view.base.BaseTransparentActivity
import com.heytap.opluscarlink.carcontrol.view.utils.dismissBottomSheet
import com.oplus.carlink.domain.utils.LogUtils2

class DialogKeyListener(private val activity: BaseTransparentActivity, private val actionType: Int) : DialogInterface.OnKeyListener {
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
                (activity as StatementActivity).run {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
                        // A null panel, cleared by DialogDismissListener2 after dismissal, makes
                        // Back do nothing here.
                        statementPanel?.let {
                            it.dismissBottomSheet(
                                this,
                                DismissStatementPanelAction
                            )
                        }
                    }
                }
            }
        }
        // Never consumes the key, even when it acted on it.
        return false
    }
}
