/*
 * Handles result broadcasts for pending intent callbacks. It rebuilds the key from the action and
 * the timestamp extra, looks the callback up in the shared callbackMap of
 * IntentResultCallbackManager, then passes it with the broadcast result code and the flag extra to
 * dispatchResult.
 */
package com.oplus.pantanal.seedling.intent

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.oplus.pantanal.seedling.util.Logger

internal class ResultCallbackReceiver(private val callbackManager: IntentResultCallbackManager) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        Logger.d("SEEDLING_SUPPORT_SDK(3000001)", "$intent" + "onReceive: ")
        // A null intent is ignored, so nothing is dispatched.
        intent?.let {
            it.getStringExtra("intent_trace_context")
            // Missing extras default to 0.
            val timestamp = it.getLongExtra("timestamp", 0)
            val flag = it.getIntExtra("flag", 0)
            // Pending callbacks are keyed by the broadcast action and its timestamp
            val mapKey = IntentResultCallbackManager.buildCallbackKey(it.action, timestamp)
            val callback =
                IntentResultCallbackManager.callbackMap.getOrDefault(mapKey, null)
            val code = resultCode
            Logger.i(
                "SEEDLING_SUPPORT_SDK(3000001)",
                "createResultCallBackBroadCastReceiver,call back to user.action=${intent.action},flag=$flag"
            )
            IntentResultCallbackManager.dispatchResult(
                callbackManager,
                code,
                mapKey,
                callback,
                intent.action,
                flag,
                timestamp
            )
        }
    }
}
