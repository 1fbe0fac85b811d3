/*
 * Handles digital key status broadcasts. When the reported status equals 16, it asks
 * CarStateManager to unbind the car for the broadcast key id. A null action is logged as an error
 * and dropped, and any other action is only logged.
 */
package com.heytap.opluscarlink.carcontrol.rke.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.oplus.carlink.domain.utils.LogUtils2

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DigitalKeyStatusChangedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val action: String? = intent?.action
        if (action == null) {
            LogUtils2.logErrorWithTag("DigitalKeyStatusChangedReceiver", "Action is null.")
            return
        }
        LogUtils2.logDebugLong("DigitalKeyStatusChangedReceiver", "Receive action $action")
        if (action == "org.solrafen.android.digitalkey.action.DIGITAL_KEY_STATUS_CHANGED") {
            // 数字车钥匙状态
            val digitalKey = intent.getStringExtra("org.solrafen.android.digitalkey.extra.DIGITAL_KEY_ID") ?: ""
            // Defaults to 1 when the extra is absent, which never triggers an unbind.
            val vehicleKeyChannel = intent.getIntExtra("org.solrafen.android.digitalkey.extra.DIGITAL_KEY_STATUS", 1)
            LogUtils2.logDebugLong(
                "DigitalKeyStatusChangedReceiver",
                "handleDigitalKeyStatus digitalKey $digitalKey,$vehicleKeyChannel"
            )
            if (vehicleKeyChannel == 16) {
                // Launched in GlobalScope, so onReceive returns before unbindCar completes.
                GlobalScope.launch {
                    CarStateManager.getInstance().unbindCar(digitalKey)
                }
            }
        }
    }
}
