/*
 * Launches MiniVerifyActivity with the extras for entering a six-digit code and drives its keypad
 * listener directly, checking what reaches the pending tasks in VerifyManager's verifyDataMap. A
 * task is put into the map before launch. Typing six digits fills that task's data, and the left
 * key clears the map and finishes the activity. The map belongs to a singleton, so it is cleared
 * after each test.
 */
package com.oplus.carlink.miniapp.view

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.heytap.opluscarlink.OwnServices
import com.heytap.opluscarlink.carcontrol.export.VerifyManager
import com.oplus.carlink.domain.entity.control.VerifyData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MiniVerifyActivityTest {

    private val manager = VerifyManager.getInstance()

    @After
    fun clear() {
        // verifyDataMap lives in the VerifyManager singleton and outlives a test; without
        // clearing, a task left by one test would be seen by the next.
        manager.verifyDataMap.clear()
    }

    private fun launch(): MiniVerifyActivity {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        OwnServices.install(context)
        val intent = Intent(context, MiniVerifyActivity::class.java)
            .putExtra("oplus.intent.extra.verify_input_type", "1")
            .putExtra("oplus.intent.extra.company_id", "100000")
            .putExtra("oplus.intent.extra.security_code_length", 6)
        // The extras give input type "1", company "100000" and a code length of 6, matching the
        // six digits typed below.
        return Robolectric.buildActivity(MiniVerifyActivity::class.java, intent).setup().get()
    }

    private fun waitFor(condition: () -> Boolean) {
        // Polls for up to 5 s, idling the main looper every 20 ms; a timeout is left to the
        // assertions.
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** M2: the keypad shows, and a full code goes to the waiting control task in typing order. */
    @Test
    fun typedCodeReachesThePendingTask() {
        val task = VerifyData(taskId = "t1", type = "1", securityCodeLength = 6, code = 0, msg = "", data = "")
        manager.verifyDataMap["t1"] = task
        val activity = launch()
        assertEquals(View.VISIBLE, activity.keyboardView.visibility)

        // Key presses go to the listener directly rather than through the keyboard view.
        val keys = MiniVerifyKeyboardListener(activity)
        listOf(1, 2, 3, 4, 5, 6).forEach { keys.onClickNumber(it) }
        // The code is written into the task's data later, so the test waits until it is non-empty;
        // the digits arrive in typing order as "123456" and the type stays "1".
        waitFor { task.data.isNotEmpty() }

        assertEquals("123456", task.data)
        assertEquals("1", task.type)
    }

    /** The keypad's left key is Cancel: the pending tasks are dropped and the screen closes. */
    @Test
    fun cancelKeyDropsTheTasksAndCloses() {
        // No securityCodeLength is passed here, so the constructor's default applies.
        manager.verifyDataMap["t2"] = VerifyData(taskId = "t2", type = "1", code = 0, msg = "", data = "")
        val activity = launch()

        MiniVerifyKeyboardListener(activity).onClickLeft()
        waitFor { activity.isFinishing }

        assertTrue(activity.isFinishing)
        // Cancel empties the whole map, not just one task.
        assertTrue(manager.verifyDataMap.isEmpty())
    }
}
