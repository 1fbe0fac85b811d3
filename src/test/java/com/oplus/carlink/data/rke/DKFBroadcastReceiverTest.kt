/*
 * Sends the digital-key status broadcast to the app's own package and checks, through its log
 * line, that the receiver declared in the manifest picked it up. Robolectric delivers the
 * broadcast on the main looper, so the test idles the looper before reading the logs.
 */
package com.oplus.carlink.data.rke

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DKFBroadcastReceiverTest {
    @Test
    fun manifestReceiverReadsTheKeyStatus() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        context.sendBroadcast(
            Intent("org.solrafen.android.digitalkey.action.DIGITAL_KEY_STATUS_CHANGED")
                .setPackage(context.packageName)
                .putExtra("org.solrafen.android.digitalkey.extra.DIGITAL_KEY_STATUS", 3)
        )
        // Without idling, the receiver would not have run yet and the log would be empty.
        shadowOf(Looper.getMainLooper()).idle()
        val logs = ShadowLog.getLogsForTag("CarLink.APP.DKFBroadcastReceiver").map { it.msg }
        // The collected logs are the failure message, so a miss shows what was logged; the match
        // is on the suffix carrying status 3, the value put in the extra.
        assertTrue(logs.toString(), logs.any { it.endsWith("digitalKeyStatus:3") })
    }
}
