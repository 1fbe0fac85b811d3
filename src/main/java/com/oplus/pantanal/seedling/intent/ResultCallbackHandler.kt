/*
 * Turns result messages arriving on the given looper into callback dispatches. A message with what
 * 0 carries action, timestamp, flag and resultCode in its bundle. The action and timestamp pick a
 * callback from IntentResultCallbackManager.callbacks, and everything goes to dispatchResult;
 * other messages are only logged.
 */
package com.oplus.pantanal.seedling.intent

import android.os.BaseBundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.oplus.pantanal.seedling.util.Logger

class ResultCallbackHandler(
    val dispatcher: IntentResultCallbackManager,
    looper: Looper
): Handler(looper) {

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            KEY_WHAT -> {
                val data: BaseBundle = msg.data
                val action = data.getString(KEY_ACTION, null)
                // A missing timestamp reads as 0, giving the same key as a callback registered
                // with timestamp 0.
                val timestamp = data.getLong(KEY_TIMESTAMP, 0L)
                val flag = data.getInt(KEY_FLAG, 0)
                // Callbacks are registered under a key made from the action and its timestamp
                val key = dispatcher.buildKey(data.getString(KEY_ACTION), timestamp)
                // When nothing is stored under the key, null is still passed on to dispatchResult.
                val callback = (IntentResultCallbackManager.callbacks as Map<String, IIntentResultCallBack?>)
                    .getOrDefault(key, null)
                // A missing resultCode reads as 0.
                val resultCode = data.getInt(KEY_RESULT_CODE)
                Logger.i(TAG, "createResultCallBackMessenger,call back to user" +
                            ".action=$action,flag=$flag")
                IntentResultCallbackManager.dispatchResult(dispatcher, resultCode, key, callback, action, flag, timestamp)
            }
            else -> {
                Logger.e(TAG, "createResultCallBackMessenger,current msg not supported," +
                        "msg.what=${msg.what}")
            }
        }
    }

    companion object {
        private const val TAG = "SEEDLING_SUPPORT_SDK(3000001)"
        private const val KEY_WHAT = 0
        private const val KEY_ACTION = "action"
        private const val KEY_TIMESTAMP = "timestamp"
        private const val KEY_FLAG = "flag"
        private const val KEY_RESULT_CODE = "resultCode"
    }
}
