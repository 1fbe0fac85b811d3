/*
 * Tests the statistics helper against the tracker obtained from TrackerManager. An error reported
 * before init must be sent once init runs. A single event repeated past a rate limit must be
 * counted rather than sent, while distinct events go through. Each outcome is awaited by polling
 * the tracker's sent events and chattyCounts.
 */
package com.heytap.opluscarlink.commonlayer.dcs

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.CarStatusUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import trackcore.EventTracker
import tracksdk.TrackerManager

@RunWith(RobolectricTestRunner::class)
class StatisticsUtilsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * Polls every 20 ms for up to 5 s and then returns without failing. The asserts that follow
     * report a timeout.
     */
    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!check() && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    @Test
    fun eventsQueuedBeforeInitAreSentAfterIt() {
        CarStatusUtils.applicationContext = app
        // Reported before init and with no car id, so the car id property is expected to read as
        // an empty string.
        StatisticsUtils.uploadError("Api", "company1", null, "queued")
        StatisticsUtils.init(app)
        val tracker = TrackerManager.getInstance("YOUR_APP_ID")!!
        waitFor { tracker.sentEvents.any { it.eventName == "303961101" } }
        val sent = tracker.sentEvents.first { it.eventName == "303961101" }
        assertEquals("3039611", sent.eventId)
        assertEquals(mapOf("key_bind_car_id" to "", "key_bind_car_company_id" to "company1", "message" to "queued"),
            sent.getProperties())
    }

    @Test
    fun anEventOverTheRateLimitIsCountedNotSent() {
        CarStatusUtils.applicationContext = app
        StatisticsUtils.init(app)
        val tracker = TrackerManager.getInstance("YOUR_APP_ID")!!
        // First 21 distinct event names, each sent once, then one name sent 21 times. All the
        // distinct ones are sent but only 20 of the repeats. The 21st repeat leaves an entry in
        // chattyCounts whose key ends in _limit_same.
        repeat(21) { StatisticsUtils.upload("limit", "event_$it", mapOf("n" to "$it")) }
        repeat(21) { StatisticsUtils.upload("limit", "same", null) }
        waitFor { EventTracker.Holder.INSTANCE.chattyCounts.isNotEmpty() }
        // 41 is the 21 distinct events plus the 20 repeats that get through.
        waitFor { tracker.sentEvents.count { it.eventId == "limit" } >= 41 }
        assertEquals(20, tracker.sentEvents.count { it.eventId == "limit" && it.eventName == "same" })
        assertEquals(21, tracker.sentEvents.count { it.eventId == "limit" && it.eventName.startsWith("event_") })
        assertTrue(EventTracker.Holder.INSTANCE.chattyCounts.keys.single().endsWith("_limit_same"))
    }
}
