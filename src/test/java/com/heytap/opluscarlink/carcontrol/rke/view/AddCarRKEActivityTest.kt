package com.heytap.opluscarlink.carcontrol.rke.view

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.heytap.opluscarlink.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddCarRKEActivityTest {

    /** R1: the key car is bound through the control service; when it can't be, the screen says so and closes. */
    @Test
    fun failedBindToastsAndCloses() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val intent = Intent(context, AddCarRKEActivity::class.java)
            .putExtra("digitalKeyId", "key-1")
            .putExtra("companyId", "100000")
        val activity = Robolectric.buildActivity(AddCarRKEActivity::class.java, intent).setup().get()

        val end = System.currentTimeMillis() + 15000
        while (!activity.isFinishing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }

        assertTrue(activity.isFinishing)
        assertEquals(context.getString(R.string.toast_bind_car_fail), ShadowToast.getTextOfLatestToast())
    }
}
