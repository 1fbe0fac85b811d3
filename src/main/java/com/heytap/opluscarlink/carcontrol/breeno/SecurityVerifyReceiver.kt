package com.heytap.opluscarlink.carcontrol.breeno

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.oplus.carlink.domain.utils.LogUtils

class SecurityVerifyReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        LogUtils.logDebugLong("SecurityVerifyReceiver", "onReceive: ")
        // Always ends in a NullPointerException.
        throw NullPointerException()
    }
}
