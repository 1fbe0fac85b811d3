/*
 * Key listener for the loading dialog that dismisses the activity's current dialog on the first
 * back press when cancelable is true.
 */
package com.heytap.opluscarlink.carcontrol.view.base

import android.content.DialogInterface
import android.view.KeyEvent
import com.oplus.carlink.domain.utils.LogUtils2

class LoadingDialogKeyListener(
    val cancelable: Boolean,
    val activity: BaseActivity
) : DialogInterface.OnKeyListener {

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Requiring repeatCount 0 reacts only to the first event of a held back key.
        if(cancelable && keyCode == KeyEvent.KEYCODE_BACK && event?.repeatCount == 0){
            LogUtils2.logInfo("BaseActivity","loading dialog is cancel")
            activity.loadingDialog?.dismiss()
        }
        // Returning false leaves the key unconsumed, so the dialog's own handling still runs.
        return false
    }
}
