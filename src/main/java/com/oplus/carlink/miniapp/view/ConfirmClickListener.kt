package com.oplus.carlink.miniapp.view

import android.content.DialogInterface

/**
 * The "i know" button of the mini verify result dialog: it closes the dialog, whose dismiss
 * listener then acts.
 */
class ConfirmClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
