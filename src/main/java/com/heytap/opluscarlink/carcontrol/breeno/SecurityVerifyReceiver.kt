/*
 * Broadcast receiver that logs each intent it receives and does nothing else.
 */
package com.heytap.opluscarlink.carcontrol.breeno

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.oplus.carlink.domain.utils.LogUtils2

class SecurityVerifyReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        LogUtils2.logDebugLong("SecurityVerifyReceiver", "onReceive: ")
    }
}
