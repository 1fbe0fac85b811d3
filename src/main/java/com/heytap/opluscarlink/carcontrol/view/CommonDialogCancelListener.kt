/*
 * On dialog cancel, ends the dialog activity with RESULT_CANCELED unless it is already finishing,
 * so a finish begun elsewhere is not repeated.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.app.Activity
import android.content.DialogInterface

class CommonDialogCancelListener(
    private val activity: CommonDialogActivity
) : DialogInterface.OnCancelListener {

    override fun onCancel(dialog: DialogInterface?) {
        activity.run {
            if (!isFinishing) {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
    }
}
