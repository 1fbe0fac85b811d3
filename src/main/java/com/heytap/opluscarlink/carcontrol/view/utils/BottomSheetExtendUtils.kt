package com.heytap.opluscarlink.carcontrol.view.utils

import androidx.fragment.app.FragmentActivity
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.heytap.opluscarlink.ConnectRequestAdapter
import com.heytap.opluscarlink.carcontrol.view.StatementActivity

// The bottom-sheet helpers of ViewExtendUtils.kt, in their own file so the helper the base
// activity uses builds before the statement screen and the request adapter.

fun COUIBottomSheetDialog.dismissBottomSheet(activity: StatementActivity, callBack: () -> Unit) {
    // The listener runs the callback and then finishes the given activity.
    setOnDismissListener(DismissCallbackListener(callBack = callBack, stActivity = activity))
    dismiss(true)
}

fun COUIBottomSheetDialogFragment.dismissBottomSheetFragment(activity: FragmentActivity, callBack: () -> Unit) {
    setOnDismissListener(ConnectRequestAdapter(2, callBack, activity))
    dismiss()
}
