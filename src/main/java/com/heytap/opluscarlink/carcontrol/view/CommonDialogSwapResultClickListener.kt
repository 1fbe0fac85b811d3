/*
 * Has the same shape as CommonDialogResultClickListener with the mapping inverted. resultCode 0
 * finishes the activity with result 3 and any other value with result 2; the clicked button index
 * plays no part.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.DialogInterface

class CommonDialogSwapResultClickListener(
    private val activity: CommonDialogActivity,
    private val resultCode: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (resultCode) {
            0 -> {
                activity.run {
                    setResult(3)
                    finish()
                }
            }
            else -> {
                activity.run {
                    setResult(2)
                    finish()
                }
            }
        }
    }
}
