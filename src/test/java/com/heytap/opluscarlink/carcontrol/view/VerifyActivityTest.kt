/*
 * Two verification tests. The first drives VerifyActivity by setting values on its
 * VerifyViewModel's verifyResult LiveData and draining the main looper so observers react before
 * each check. The second calls verifyOk on a standalone VerifyViewModel and lets its timeout
 * expire twice.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.export.ControlExportedService
import com.heytap.opluscarlink.carcontrol.viewmodel.VerifyViewModel
import com.heytap.opluscarlink.carcontrol.viewmodel.base.CarControlModelFactory
import com.oplus.carlink.domain.entity.control.VerifyData
import com.oplus.carlink.domain.entity.control.VerifyResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VerifyActivityTest {

    /**
     * V12: security-code mode shows the keyboard; a failed result shows the message its VerifyData
     * carries, and result code 4 closes the screen.
     */
    @Test
    fun securityCodeModeShowsFailureMessageAndClosesOnSuccess() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        // the page binds the app's own control service (E1), as on the device
        val service = Robolectric.setupService(ControlExportedService::class.java)
        // Registers the service's own onBind result, so the activity's bindService for that
        // component receives it.
        shadowOf(context).setComponentNameAndServiceForBindService(
            ComponentName(context, ControlExportedService::class.java), service.onBind(Intent())
        )
        val intent = Intent(context, VerifyActivity::class.java).apply {
            // Input type "1" selects security-code mode, which the next line confirms through the
            // visible keyboard view.
            putExtra("oplus.intent.extra.verify_input_type", "1")
            putExtra("oplus.intent.extra.company_id", "company")
        }
        val activity = Robolectric.buildActivity(VerifyActivity::class.java, intent).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.keyboardView)!!.visibility)
        // Using the activity as owner with the same factory returns the VerifyViewModel stored for
        // that activity, so values set here reach its observers.
        val viewModel = ViewModelProvider(activity, CarControlModelFactory.getInstance(context))[VerifyViewModel::class.java]

        val failure = VerifyData(taskId = "t", type = "1", code = 5, msg = "Wrong code", data = "")
        // Result code 5 with the failure serialized to JSON as payload; the dialog's message comes
        // from that payload's msg field.
        viewModel.verifyResult.value = VerifyResult(5, Gson().toJson(failure))
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Wrong code", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(activity.isFinishing)

        // The dismiss listener is cleared first so that dismissing runs none of the activity's
        // dismiss handling, leaving result code 4 as the only thing that can close the screen.
        dialog.setOnDismissListener(null)
        dialog.dismiss()
        viewModel.verifyResult.value = VerifyResult(4, "")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    /** When the car never answers, a code typed again after the 10 s timeout is sent again. */
    @Test
    fun codeTypedAgainAfterTimeoutIsVerifiedAgain() {
        // Built directly, outside any activity, since only its timeout behaviour is under test.
        val viewModel = VerifyViewModel(ApplicationProvider.getApplicationContext())
        var timeouts = 0
        // observeForever needs no lifecycle owner; each timeout event adds one to the counter.
        viewModel.timeoutEvent.observeForever { timeouts++ }
        for (attempt in 0 until 2) {
            viewModel.verifyOk("123456", "company")
            // Moves the looper clock past the 10 s timeout so that timers posted by verifyOk fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            val deadline = System.currentTimeMillis() + 5000
            // Attempt n counts as done once timeouts exceeds n; polling for up to 5 s of real time
            // also covers a timeout posted from another thread.
            while (timeouts == attempt && System.currentTimeMillis() < deadline) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        // Two timeouts show that the second verifyOk with the same code was sent again, not
        // dropped.
        assertEquals(2, timeouts)
    }
}
