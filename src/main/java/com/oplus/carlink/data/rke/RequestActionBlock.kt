/*
 * Function object that either starts or stops an RKE action through the framework, chosen by a
 * one-shot value cached on the manager. Starting wraps callback in RequestActionCallback, while
 * stopping uses StopRkeActionCallback, which gets only functionId.
 */
package com.oplus.carlink.data.rke

import android.text.TextUtils
import android.util.Log
import com.oplus.carlink.domain.utils.LogUtils2
import org.solrafen.android.ccc.digitalkey.RkeActionCall
import org.solrafen.android.ccc.digitalkey.StopRkeActionCall

class RequestActionBlock(
    private val digitalKeyId: String,
    private val functionId: Int,
    private val actionId: Int,
    private val manager: DigitalKeyFrameworkManager,
    private val callback: ResultCallback<Void?>
) : () -> Unit {

    override fun invoke() {
        LogUtils2.logDebugLong(
            "DigitalKeyFrameworkManager",
            "requestAction,digitalKeyId:$digitalKeyId , functionId:$functionId , actionId:$actionId"
        )
        // remove both reads and clears the entry, keyed for example "k1+2" for digitalKeyId k1 and
        // functionId 2, so a match causes a stop only once.
        val code = manager.statusCache.remove("$digitalKeyId+$functionId")
        // Example: a cached 3 with actionId 3 stops the action; a missing entry gives null, which
        // never equals actionId, so the request is sent.
        if (actionId != code) {
            manager.digitalKeyFramework?.let {
                val requestActionCallback = RequestActionCallback(manager, callback)
                Log.d("DigitalKeyFramework", "requestRkeAction")
                // An empty key skips the remote call and reports 30019 through onRemoteError; a
                // null framework sends nothing and callback is not invoked.
                if (TextUtils.isEmpty(digitalKeyId)) {
                    requestActionCallback.onRemoteError(30019)
                } else {
                    it.enqueueRemoteCall(RkeActionCall(digitalKeyId, functionId, actionId, requestActionCallback), requestActionCallback)
                }
            }
        } else {
            //stop RKE action
            LogUtils2.logInfo("DigitalKeyFrameworkManager", "stopRkeAction:$digitalKeyId")
            manager.digitalKeyFramework?.let {
                val stopActionCallback = StopRkeActionCallback(functionId)
                Log.d("DigitalKeyFramework", "stopRkeAction")
                if (TextUtils.isEmpty(digitalKeyId)) {
                    stopActionCallback.onRemoteError(30019)
                } else {
                    it.enqueueRemoteCall(StopRkeActionCall(digitalKeyId, functionId, actionId, stopActionCallback), stopActionCallback)
                }
            }
        }
    }

}
