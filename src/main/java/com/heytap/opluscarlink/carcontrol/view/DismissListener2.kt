package com.heytap.opluscarlink.carcontrol.view

import android.content.DialogInterface
import com.oplus.carlink.domain.utils.LogUtils2

class DismissListener2 : DialogInterface.OnDismissListener {

    val kind: Int
    val target: Any

    constructor(kind: Int, target: Any) {
        this.kind = kind
        this.target = target
    }

    /**
     * Kind 0 clears the sheet reference and finishes the activity. Kind 1 cancels the company's
     * verification (not forced, so the screen hears of it). Any other kind runs target as a callback.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        when (kind) {
            0 -> {
                val activity = target as RecommendActivity
                LogUtils2.i("RecommendActivity", "recommendPanel dismiss")
                activity.bottomSheetDialog = null
                activity.finish()
                return
            }
            1 -> {
                val activity = target as VerifyActivity
                // Any dismissal, not just cancel, cancels the verification for companyId.
                activity.viewModel.verifyUserCancel(activity.companyId, false)
                return
            }
            else -> {
                val callBack = target as () -> Unit
                callBack.invoke()
                return
            }

        }
    }

}
