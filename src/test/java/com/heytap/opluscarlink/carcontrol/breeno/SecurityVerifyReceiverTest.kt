package com.heytap.opluscarlink.carcontrol.breeno

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SecurityVerifyReceiverTest {

    @Test
    fun broadcastReachesTheReceiverWhichAlwaysThrows() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val intent = Intent().setComponent(ComponentName(context, SecurityVerifyReceiver::class.java))
        context.sendBroadcast(intent)
        assertThrows(NullPointerException::class.java) {
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
