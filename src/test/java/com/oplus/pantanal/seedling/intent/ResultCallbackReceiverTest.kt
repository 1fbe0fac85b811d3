/*
 * Checks how SeedlingTool.sendSeedling reports a broadcast's outcome to an IIntentResultCallBack,
 * recording each callback call as an action, flag and result code triple. With a receiver
 * registered for the action, its result code comes back once and IntentResultCallbackManager keeps
 * no callback afterwards. With no receiver, the callback gets the no-host result.
 */
package com.oplus.pantanal.seedling.intent

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.oplus.pantanal.seedling.bean.SeedlingIntent
import com.oplus.pantanal.seedling.bean.SeedlingIntentFlagEnum
import com.oplus.pantanal.seedling.util.SeedlingTool
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ResultCallbackReceiverTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val results = mutableListOf<Triple<String, Int, Int>>()
    private val callback = object : IIntentResultCallBack {
        override fun onIntentResultCodeCallBack(action: String, intentFlag: Int, resultCode: Int) {
            results += Triple(action, intentFlag, resultCode)
        }
    }

    @Test
    fun hostResultReachesTheCallbackOnce() {
        val host = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The host answers by setting the broadcast's result code, which is what the
                // callback should receive.
                resultCode = SeedlingTool.DECISION_RESULT_SUCCEED
            }
        }
        // Registered as exported so a broadcast for ACTION reaches it.
        context.registerReceiver(host, IntentFilter(ACTION), Context.RECEIVER_EXPORTED)
        SeedlingTool.sendSeedling(context, SeedlingIntent(ACTION, SeedlingIntentFlagEnum.END), callback)
        // The broadcast and its result are delivered on the main looper, so idling runs both
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        // One triple only, with the END flag and the host's success code, and callbackMap is empty
        // afterwards, so the callback is not kept.
        assertEquals(listOf(Triple(ACTION, SeedlingIntentFlagEnum.END.flag, SeedlingTool.DECISION_RESULT_SUCCEED)), results)
        assertEquals(0, IntentResultCallbackManager.callbackMap.size)
    }

    @Test
    fun withoutHostTheCallbackGetsNoHost() {
        // No receiver is registered in this test, so nothing handles ACTION.
        SeedlingTool.sendSeedling(context, SeedlingIntent(ACTION, SeedlingIntentFlagEnum.START), callback)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(Triple(ACTION, SeedlingIntentFlagEnum.START.flag, SeedlingTool.DECISION_RESULT_NO_HOST)), results)
    }

    companion object {
        const val ACTION = "pantanal.intent.business.app.REMOTE_CAR_CONTROL"
    }
}
