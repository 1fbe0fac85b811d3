/*
 * Maps the constructor's resultCode to an activity result and then finishes. 0 gives result 2 and
 * any other value gives 3; the clicked button index is ignored.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.DialogInterface

class CommonDialogResultClickListener(
    private val activity: CommonDialogActivity,
    private val resultCode: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (resultCode) {
            0 -> {
                activity.run {
                    setResult(2)
                    finish()
                }
            }
            else -> {
                activity.run {
                    setResult(3)
                    finish()
                }
            }
        }
    }
}
