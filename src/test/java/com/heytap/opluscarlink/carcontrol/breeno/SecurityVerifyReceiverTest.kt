/*
 * Sends an explicit broadcast to SecurityVerifyReceiver with no action or extras, and idles the
 * main looper so the broadcast is delivered; the test passes as long as nothing throws.
 */
package com.heytap.opluscarlink.carcontrol.breeno

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SecurityVerifyReceiverTest {

    @Test
    fun broadcastReachesTheReceiverWithoutCrashingTheApp() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val intent = Intent().setComponent(ComponentName(context, SecurityVerifyReceiver::class.java))
        context.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
