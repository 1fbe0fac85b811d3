/*
 * Finishes the StatementActivity when its dialog is cancelled; a dismiss that is not a cancel does
 * not reach this listener.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.DialogInterface

class CancelListener : DialogInterface.OnCancelListener {

    val activity: StatementActivity

    constructor(activity: StatementActivity) {
        this.activity = activity
    }


    override fun onCancel(dialog: DialogInterface?) {
        val statementActivity = this.activity
        statementActivity.finish()
    }


}
