package com.heytap.opluscarlink.commonlayer.rus

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.oplus.carlink.domain.utils.LogUtils2
import h7.RusUtils

/**
 * Registered at start (AppInitializer) for the ROM-update "config success" broadcasts: reloads
 * the car-company config from the ROM-update provider off the main thread.
 */
class RusBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        LogUtils2.logInfo("RusBroadcastReceiver", "onReceive: ${intent?.action}")
        val appContext = context.applicationContext
        val pending = goAsync()
        Thread {
            try {
                RusUtils.loadRusData(appContext)
            } finally {
                pending.finish()
            }
        }.start()
    }
}
