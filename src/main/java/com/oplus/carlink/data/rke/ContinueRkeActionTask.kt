/*
 * Runnable that records an RKE action in the manager's status cache, validates its inputs and
 * enqueues a ContinueRkeActionCall on the digital key framework.
 */
package com.oplus.carlink.data.rke

import android.text.TextUtils
import android.util.Log
import com.oplus.carlink.domain.utils.LogUtils2
import org.solrafen.android.ccc.digitalkey.ContinueRkeActionCall

class ContinueRkeActionTask(private val requestId: Int, private val actionId: Int, private val manager: DigitalKeyFrameworkManager, private val carId: String?, private val rkeData: ByteArray?) :
    Runnable {
    override fun run() {
        LogUtils2.logDebugLong("DigitalKeyFrameworkManager", "onEnduringConfirmation: $requestId")

        // The key is carId, "+", then requestId, e.g. "A1+7". It is written before any check, so
        // it stays even when the call is rejected.
        manager.statusCache[carId + "+" + requestId] = actionId
        LogUtils2.logInfo("DigitalKeyFrameworkManager", "continueRkeAction:$carId")
        val digitalKeyFramework = manager.digitalKeyFramework
        if (digitalKeyFramework != null) {
            val onContinueResult = ContinueActionCallback(actionId)
            Log.d("DigitalKeyFramework", "continueRkeAction")
            // A missing carId or rkeData is reported as error 30019 through the same callback, and
            // nothing is enqueued.
            if (TextUtils.isEmpty(carId) || rkeData == null) {
                onContinueResult.onRemoteError(30019)
                return
            }
            digitalKeyFramework.enqueueRemoteCall(ContinueRkeActionCall(carId, requestId, actionId, rkeData, onContinueResult), onContinueResult)
        }
    }
}
