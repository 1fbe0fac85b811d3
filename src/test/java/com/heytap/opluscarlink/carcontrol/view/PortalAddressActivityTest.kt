/*
 * Launches PortalAddressActivity with address and source extras while no car is stored. It then
 * waits for the activity to finish on its own and checks that it started no other screen.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PortalAddressActivityTest {

    /** V14: with no stored car that takes addresses, the page closes without offering a car. */
    @Test
    fun noCarClosesWithoutPicker() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val intent = Intent(context, PortalAddressActivity::class.java).apply {
            putExtra("address", "1 Main Street")
            putExtra("sourceChannel", "portal")
            putExtra("sourceAppId", "maps")
        }
        val activity = Robolectric.buildActivity(PortalAddressActivity::class.java, intent).setup().get()
        val deadline = System.currentTimeMillis() + 5000
        // Sleeps and drains the main looper until the activity finishes or 5 s pass; sleeping
        // between drains lets work on other threads post back.
        while (!activity.isFinishing && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(activity.isFinishing)
        // A null next-started intent means the page opened nothing, such as a car picker, before
        // closing.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
