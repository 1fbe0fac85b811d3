package com.heytap.opluscarlink.carcontrol.view.check

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.heytap.opluscarlink.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WelvoFenCheckActivityTest {

    /** Opens the check screen for car-1 of company-1. */
    private fun openCheckScreen(): ActivityController<WelvoFenCheckActivity> {
        // frames come only as the clock moves, so the screen's endless check animations don't hold the looper
        ShadowChoreographer.setPaused(true)
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val intent = Intent().setComponent(ComponentName(context, WelvoFenCheckActivity::class.java))
            .putExtra("carId", "car-1").putExtra("companyId", "company-1")
        return Robolectric.buildActivity(WelvoFenCheckActivity::class.java, intent).setup()
    }

    /** The check screen takes the car from its extras and lists its six check items. */
    @Test
    fun checkScreenOpensForTheCarAndShowsItsItems() {
        val activity = openCheckScreen().get()

        assertEquals("car-1", activity.carId)
        assertEquals("company-1", activity.companyId)
        assertEquals(6, activity.binding.mRecyclerView.adapter!!.itemCount)
        val list = activity.binding.mRecyclerView
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        val firstTitle = list.getChildAt(0).findViewById<TextView>(R.id.title)!!
        assertEquals(activity.getString(R.string.check_item_car_app_title), firstTitle.text.toString())
    }

    /** Once the check screen is closed, its progress ring stops turning (and redrawing). */
    @Test
    fun closedCheckScreenStopsItsProgressRing() {
        val controller = openCheckScreen()
        val ring = controller.get().progressBar
        // the first frame puts the screen's views in its window
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(ring.isAttachedToWindow)
        controller.get().finish()
        controller.pause().stop().destroy()
        assertFalse(ring.isAttachedToWindow)

        shadowOf(ring).clearWasInvalidated()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(shadowOf(ring).wasInvalidated())
    }
}
