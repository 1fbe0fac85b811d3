/*
 * Ends the dialog activity with result code 4, whichever button was pressed.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.DialogInterface

class CommonDialogCloseClickListener(
    private val activity: CommonDialogActivity
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.run {
            setResult(4)
            finish()
        }
    }
}
