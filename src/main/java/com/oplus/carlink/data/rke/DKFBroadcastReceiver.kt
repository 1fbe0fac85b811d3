/*
 * Logs each received broadcast's action and, only for the digital key status-changed action, also
 * logs the status extra; nothing else is done with the intent.
 */
package com.oplus.carlink.data.rke

import com.oplus.carlink.domain.utils.LogUtils2
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
class DKFBroadcastReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        LogUtils2.logInfo("DKFBroadcastReceiver", "action:" + intent?.action)
        // A null intent logs "action:null" above and stops here. A missing status extra logs as 0.
        if (intent != null && intent.action == "org.solrafen.android.digitalkey.action.DIGITAL_KEY_STATUS_CHANGED") {
            LogUtils2.logInfo("DKFBroadcastReceiver", "digitalKeyStatus:" + intent.getIntExtra("org.solrafen.android.digitalkey.extra.DIGITAL_KEY_STATUS", 0))
        }
    }
}
