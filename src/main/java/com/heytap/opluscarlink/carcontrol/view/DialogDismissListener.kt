/*
 * Runs the helper's optional onCancel action whenever the dialog is dismissed, whatever caused the
 * dismissal.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.DialogInterface

/** 对话框关闭时回调 onCancel。 */
class DialogDismissListener(val owner: OpenCarAppDialogHelper) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        owner.onCancel?.invoke()
    }
}
