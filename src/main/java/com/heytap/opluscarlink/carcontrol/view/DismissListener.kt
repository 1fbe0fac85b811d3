/*
 * Turns a dialog dismissal into an action picked by index: index 0 finishes a
 * CreateCarKeyActivity, and any other index runs the stored no-argument lambda.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.DialogInterface

class DismissListener : DialogInterface.OnDismissListener {
    private val index: Int
    private val activity: Any

    constructor(index: Int, activity: Any) {
        this.index = index
        this.activity = activity
    }

    override fun onDismiss(dialog: DialogInterface?) {
        when (this.index) {
            0 -> {
                // The caller must pair each index with the matching object type, or the cast
                // throws ClassCastException when the dialog is dismissed.
                val createCarKeyActivity = activity as CreateCarKeyActivity
                createCarKeyActivity.finish()
            }
            else -> {
                val dismissCallBack = activity as () -> Unit
                dismissCallBack.invoke()
            }
        }
    }
}
