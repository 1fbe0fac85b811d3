/*
 * Closes the hosting activity when a selection dialog is dismissed without a choice. flag is read
 * only at dismissal time, so code holding the same Ref can set it to true before the dialog closes
 * to keep the activity open; ChoiceClickListener sets such a flag on every click. kind, fixed by
 * the constructor used, picks the AssociateCarActivity or the CommonDialogActivity handling.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.app.Activity
import android.content.DialogInterface
import com.heytap.opluscarlink.carcontrol.view.base.BaseTransparentActivity
import kotlin.jvm.internal.Ref

class BindDismissListener : DialogInterface.OnDismissListener {

    val activity: BaseTransparentActivity
    val flag: Ref.BooleanRef
    val kind: Int

    constructor(
        flag: Ref.BooleanRef,
        activity: AssociateCarActivity
    ) {
        this.kind = 0
        this.flag = flag
        this.activity = activity
    }

    constructor(
        activity: CommonDialogActivity,
        flag: Ref.BooleanRef
    ) {
        this.kind = 1
        this.activity = activity
        this.flag = flag
    }

    override fun onDismiss(dialog: DialogInterface?) {
        when (kind) {
            0 -> {
                val isChoiceItem = flag
                val associateActivity = activity as AssociateCarActivity
                if (!isChoiceItem.element) {
                    //未选择时销毁当前Activity
                    associateActivity.finish()
                }
            }
            else -> {
                val dialogActivity = activity as CommonDialogActivity
                val isChoiceItem = flag
                // Skips an activity that is already finishing; the associate-car branch finishes
                // without this check.
                if (dialogActivity.isFinishing.not() && !isChoiceItem.element) {
                    //未选择时返回取消码
                    dialogActivity.setResult(Activity.RESULT_CANCELED)
                    //关闭当前Activity
                    dialogActivity.finish()
                }

            }
        }
    }

}
