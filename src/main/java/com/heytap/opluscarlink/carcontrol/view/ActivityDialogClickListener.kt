/*
 * Closes or confirms a screen when a dialog button is pressed; actionType picks the target's class
 * and what is done to it, and the pressed button (which) is ignored.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.DialogInterface

/**
 * Handles click events on dialog buttons.
 *
 * actionType selects which kind of target is handled.
 **/
class ActivityDialogClickListener(private val actionType: Int,
                                  private val target: Any)
    : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The target must be of the class its case casts to, or the cast throws; case 0 also sets
        // result code 3 before finishing, and any value other than 0, 1 or 2 treats the target as
        // a StatementActivity.
        when (actionType) {
            0 -> {
                val activity = target as CommonDialogActivity
                activity.setResult(3)
                activity.finish()
            }
            1 -> (target as ControlRouterActivity).
                 finish()
            2 -> (target as OpenCarAppDialogHelper).onConfirm?.invoke()
            else -> (target as StatementActivity).finish()
        }
    }
}
