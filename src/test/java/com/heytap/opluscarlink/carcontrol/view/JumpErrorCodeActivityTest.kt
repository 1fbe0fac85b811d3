/*
 * Tests JumpErrorCodeActivity, which takes a JumpErrorCode and a car id as extras. With a redirect
 * code for a car whose status is cached, a COUISnackBar shows the code's message after a delay,
 * and its action finishes the page. With no code, the page finishes during setup. findSnackBar
 * walks the window's view tree to reach the bar, since the test has no id to look it up by.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.test.core.app.ApplicationProvider
import com.garberex.appcompat.snackbar.COUISnackBar
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.carcontrol.export.ServiceCars
import com.heytap.opluscarlink.carcontrol.export.bindCar
import com.oplus.carlink.data.CloudServerRule
import com.oplus.carlink.domain.entity.common.JumpErrorCode
import com.oplus.carlink.domain.entity.common.RedirectData
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JumpErrorCodeActivityTest {
    @get:Rule
    val cloud = CloudServerRule()

    /**
     * A depth-first search that returns the first COUISnackBar it meets, the root included, or
     * null when the tree has none.
     */
    private fun findSnackBar(view: View): COUISnackBar? {
        if (view is COUISnackBar) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findSnackBar(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }

    /** V18: for a car whose status the app keeps, the error's message and action show in a snack bar 500 ms later; the action closes the page. */
    @Test
    fun redirectErrorShowsMessageAndAction() {
        // bindCar's handle asks the export to refresh car-1's status. The next line waits for that
        // status to reach the cache before the page is opened.
        bindCar(cloud.server, "car-1").callMethod("update_car_status", null, bundleOf("car_id" to "car-1"))
        assertTrue(ServiceCars.await { CarStateManager.getInstance().getCarStatusCached("car-1") != null })
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val errorCode = JumpErrorCode("redirect", RedirectData("Open the car app", "Open", "carapp://control"))
        val intent = Intent(context, JumpErrorCodeActivity::class.java).apply {
            putExtra("KEY_STANDBY_CAR", errorCode)
            putExtra("car_id", "car-1")
        }
        val activity = Robolectric.buildActivity(JumpErrorCodeActivity::class.java, intent).setup().get()
        // Moving the clock 500 ms reaches the delay after which the bar shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        val bar = findSnackBar(activity.window.decorView)!!
        assertTrue(bar.isShowing)
        assertEquals("Open the car app", bar.message.toString())
        // The listener is called directly with the bar as its view.
        bar.actionListener!!.onClick(bar)
        assertTrue(activity.isFinishing)
    }

    /** Without an error code the page closes at once. */
    @Test
    fun missingErrorCodeFinishes() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val intent = Intent(context, JumpErrorCodeActivity::class.java).putExtra("car_id", "car-1")
        val activity = Robolectric.buildActivity(JumpErrorCodeActivity::class.java, intent).setup().get()
        // Finishing is already set when setup returns, with no looper idling.
        assertTrue(activity.isFinishing)
    }
}
