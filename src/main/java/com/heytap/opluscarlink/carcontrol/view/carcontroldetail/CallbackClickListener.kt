/*
 * Adapts a no-argument lambda into a dialog click listener that runs it for every button, ignoring
 * both the dialog and which.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import android.content.DialogInterface

class CallbackClickListener(
    private val callBack: () -> Unit
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        callBack()
    }
}
