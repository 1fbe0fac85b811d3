/*
 * When a dialog is dismissed, this runs a callback and then finishes the given StatementActivity.
 */
package com.heytap.opluscarlink.carcontrol.view.utils

import android.app.Activity
import android.content.DialogInterface
import com.heytap.opluscarlink.carcontrol.view.StatementActivity

class DismissCallbackListener(
    private val callBack: () -> Unit,
    stActivity: StatementActivity
) : DialogInterface.OnDismissListener {
    private val activity: Activity = stActivity
    override fun onDismiss(dialog: DialogInterface?) {
        // The callback runs while the activity is still alive, before finish is requested.
        callBack()
        activity.finish()
    }
}
