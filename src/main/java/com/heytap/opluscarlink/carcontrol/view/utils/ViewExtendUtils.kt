package com.heytap.opluscarlink.carcontrol.view.utils

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.heytap.opluscarlink.commonlayer.utils.CallbackTimerTask
import java.util.Timer

/**
 * The listener is set before dismissing so the callback also covers the immediate path. A delay of
 * zero or less dismisses at once; otherwise a new Timer is made per call.
 */
fun AlertDialog.dismissDelayed(delayMillis: Long, callBack: () -> Unit) {
    // What DismissListener2 of kind 2 does (runs the callback), without tying the base activity
    // to the screens that listener also serves.
    setOnDismissListener(DialogInterface.OnDismissListener { callBack() })
    if (delayMillis > 0) {
        Timer().schedule(CallbackTimerTask({ dismiss() }), delayMillis)
    } else {
        dismiss()
    }
}
