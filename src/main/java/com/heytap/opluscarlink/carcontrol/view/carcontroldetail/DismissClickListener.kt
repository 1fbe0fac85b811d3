package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import android.content.DialogInterface

/**
 * A dialog button that only closes its dialog (the change-car list's cancel).
 */
class DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
