// Stand-in for the seedling (fluid card) SDK's entry point (com.oplus.pantanal.seedling.util.SeedlingTool), the
// part that sends a seedling intent: an ordered broadcast of the intent's action (flag, timestamp, data,
// options as extras) whose final receiver, ResultCallbackReceiver, gives the result code the seedling host
// set to the caller's callback. With no host on the device the code stays DECISION_RESULT_NO_HOST.
package com.oplus.pantanal.seedling.util

import android.content.Context
import android.content.Intent
import com.oplus.pantanal.seedling.bean.SeedlingIntent
import com.oplus.pantanal.seedling.intent.IIntentResultCallBack
import com.oplus.pantanal.seedling.intent.IntentResultCallbackManager
import com.oplus.pantanal.seedling.intent.ResultCallbackReceiver

object SeedlingTool {
    const val DECISION_RESULT_SUCCEED = 0
    const val DECISION_RESULT_NO_HOST = -1

    private val callbackManager = IntentResultCallbackManager()

    @JvmStatic
    fun sendSeedling(context: Context, seedlingIntent: SeedlingIntent, callback: IIntentResultCallBack?) {
        val timestamp = System.currentTimeMillis()
        callbackManager.register(seedlingIntent.action, timestamp, callback)
        val intent = Intent(seedlingIntent.action)
            .putExtra("timestamp", timestamp)
            .putExtra("flag", seedlingIntent.flag.flag)
            .putExtra("data", seedlingIntent.data?.toString())
            .putExtra("options", seedlingIntent.options?.toString())
            .putExtra("caller", context.packageName)
        Logger.i("SEEDLING_SUPPORT_SDK(3000001)", "sendSeedling action=${seedlingIntent.action},flag=${seedlingIntent.flag}")
        context.sendOrderedBroadcast(
            intent, null, ResultCallbackReceiver(callbackManager), null, DECISION_RESULT_NO_HOST, null, null
        )
    }
}
