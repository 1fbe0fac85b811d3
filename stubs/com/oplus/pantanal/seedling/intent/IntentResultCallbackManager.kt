// Stand-in for the seedling (fluid card) SDK's result dispatcher
// (com.oplus.pantanal.seedling.intent.IntentResultCallbackManager): keeps each sent intent's callback under
// "<action>#<timestamp>" and hands the host's result code to it once (ResultCallbackReceiver,
// ResultCallbackHandler call dispatchResult).
package com.oplus.pantanal.seedling.intent

import java.util.concurrent.ConcurrentHashMap

class IntentResultCallbackManager {

    fun buildKey(action: String?, timestamp: Long): String = buildCallbackKey(action, timestamp)

    fun register(action: String, timestamp: Long, callback: IIntentResultCallBack?): String {
        val key = buildCallbackKey(action, timestamp)
        if (callback != null) callbackMap[key] = callback
        return key
    }

    companion object {
        @JvmStatic
        val callbackMap: ConcurrentHashMap<String, IIntentResultCallBack> = ConcurrentHashMap()

        @JvmStatic
        val callbacks: Map<String, IIntentResultCallBack>
            get() = callbackMap

        @JvmStatic
        fun buildCallbackKey(action: String?, timestamp: Long): String = "$action#$timestamp"

        @JvmStatic
        fun dispatchResult(
            manager: IntentResultCallbackManager,
            resultCode: Int,
            key: String,
            callback: IIntentResultCallBack?,
            action: String?,
            flag: Int,
            timestamp: Long
        ) {
            callbackMap.remove(key)
            callback?.onIntentResultCodeCallBack(action ?: "", flag, resultCode)
        }
    }
}
