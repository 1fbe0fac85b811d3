/*
 * Forwards a click on any dialog button to the helper's optional onConfirm action, ignoring which
 * button was pressed.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.DialogInterface

/** 对话框按钮点击时回调 onConfirm。 */
class DialogCallbackClickListener(val owner: OpenCarAppDialogHelper) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        owner.onConfirm?.invoke()
    }
}
