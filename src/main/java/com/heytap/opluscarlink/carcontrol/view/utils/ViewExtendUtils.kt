package com.heytap.opluscarlink.carcontrol.view.utils

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.heytap.opluscarlink.ConnectRequestAdapter
import com.heytap.opluscarlink.carcontrol.view.DismissListener2
import com.heytap.opluscarlink.carcontrol.view.StatementActivity
import com.heytap.opluscarlink.commonlayer.utils.CallbackTimerTask
import java.util.Timer

/**
 * The listener is set before dismissing so the callback also covers the immediate path. A delay of
 * zero or less dismisses at once; otherwise a new Timer is made per call.
 */
fun AlertDialog.dismissDelayed(delayMillis: Long, callBack: () -> Unit) {
    setOnDismissListener(DismissListener2(2, callBack))
    if (delayMillis > 0) {
        Timer().schedule(CallbackTimerTask({ dismiss() }), delayMillis)
    } else {
        dismiss()
    }
}

fun COUIBottomSheetDialog.dismissBottomSheet(activity: StatementActivity, callBack: () -> Unit) {
    // The listener runs the callback and then finishes the given activity.
    setOnDismissListener(DismissCallbackListener(callBack = callBack, stActivity = activity))
    dismiss(true)
}

fun COUIBottomSheetDialogFragment.dismissBottomSheetFragment(activity: FragmentActivity, callBack: () -> Unit) {
    setOnDismissListener(ConnectRequestAdapter(2, callBack, activity))
    dismiss()
}
