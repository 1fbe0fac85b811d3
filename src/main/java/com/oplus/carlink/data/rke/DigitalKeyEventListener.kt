/*
 * Receives digital key event callbacks from the framework for one manager and one RKE execution
 * callback. Of the four events, only a status change reaches the caller, as callback.onComplete
 * submitted to the manager's executor; the other three are only logged.
 */
package com.oplus.carlink.data.rke

import com.oplus.carlink.domain.utils.LogUtils2
import org.solrafen.android.ccc.digitalkey.DigitalKeyEventCallback

internal class DigitalKeyEventListener(
    private val manager: DigitalKeyFrameworkManager,
    private val callback: RkeService.ExecutionCallback
) : DigitalKeyEventCallback() {

    override fun onProprietaryDataChanged() {
        LogUtils2.logDebugLong("DigitalKeyFrameworkManager", "onProprietaryDataChanged: ")
    }

    @Suppress("MagicNumber")
    override fun onStatusChanged(digitalKeyId: String) {
        // onComplete runs on the manager's executor, not on the thread delivering the event, so
        // the log line after it may appear before or after the callback runs.
        manager.executor.submit { callback.onComplete() }
        LogUtils2.logDebugLong("DigitalKeyFrameworkManager", "onStatusChanged: $digitalKeyId")
    }

    override fun onUserAuthenticationPolicyChanged(digitalKeyId: String) {
        LogUtils2.logInfo("DigitalKeyFrameworkManager", "onUserAuthenticationPolicyChanged: " + digitalKeyId)
    }

    override fun onVehicleNotificationReceived(bytes: ByteArray) {
        LogUtils2.logDebugLong("DigitalKeyFrameworkManager", "onVehicleNotificationReceived: $bytes")
    }
}
