package com.oplus.carlink.data.rke

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.activity.b_2
import androidx.activity.result.c_2

class DKFBroadcastReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        b_2.g("action:", intent?.action, "DKFBroadcastReceiver")
        // A null intent or any action other than the digital key status change goes no further.
        if (intent != null && intent.action == "org.solrafen.android.digitalkey.action.DIGITAL_KEY_STATUS_CHANGED") {
            // A missing status extra reads as 0.
            c_2.k(
                "digitalKeyStatus:",
                intent.getIntExtra("org.solrafen.android.digitalkey.extra.DIGITAL_KEY_STATUS", 0),
                "DKFBroadcastReceiver"
            )
        }
    }
}
