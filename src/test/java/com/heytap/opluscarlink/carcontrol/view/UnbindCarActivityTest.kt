/*
 * Opens UnbindCarActivity for a car id the app does not hold. It checks that the activity finishes
 * by itself and that the last toast is the unbind-failure text.
 */
package com.heytap.opluscarlink.carcontrol.view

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
class UnbindCarActivityTest {

    /** V8: unbinding a car the app does not hold reports the failure and closes the page. */
    @Test
    fun unknownCarReportsFailureAndCloses() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val intent = Intent(context, UnbindCarActivity::class.java).putExtra("carId", "no-such-car")
        val activity = Robolectric.buildActivity(UnbindCarActivity::class.java, intent).setup().get()
        // Allows 10 s of wall-clock time, twice the 5 s the other polling tests use, before giving
        // up on the finish.
        val deadline = System.currentTimeMillis() + 10000
        while (!activity.isFinishing && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(activity.isFinishing)
        // Only the latest toast is compared, so the failure toast must be the last one shown
        // before this check.
        assertEquals(context.getString(R.string.toast_unbind_car_fail), ShadowToast.getTextOfLatestToast())
    }
}
