/*
 * Checks CarActivityUtils' current-car bookkeeping and its origin value, both of which work with
 * CarStatusUtils.applicationContext set. Registered listeners hear only real changes of the
 * current id, and a listener removed before a change hears nothing of it.
 */
package com.oplus.carlink.utils

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.CarStatusUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CarActivityUtilsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun theCurrentCarIsSavedAndOnlyAChangeIsAnnounced() {
        CarStatusUtils.applicationContext = app
        val changes = mutableListOf<Pair<String, String>>()
        val listener = object : CarActivityUtils.CarListener {
            override fun onCurrentCarChange(lastCarId: String, currentCarId: String) {
                changes += lastCarId to currentCarId
            }
        }
        CarActivityUtils.registerCarListener(listener)
        CarActivityUtils.setCurrentCarId("car1")
        // Setting car1 again is not a change, so no second event follows.
        CarActivityUtils.setCurrentCarId("car1")
        CarActivityUtils.setCurrentCarId("car2")
        CarActivityUtils.unregisterCarListener(listener)
        // After unregistering, car3 is still saved but not announced.
        CarActivityUtils.setCurrentCarId("car3")
        // The first change reports an empty previous id; the saved list ends up holding only the
        // latest id, car3, not every id that was set.
        assertEquals(listOf("" to "car1", "car1" to "car2"), changes)
        assertEquals(listOf("car3"), CarActivityUtils.getSavedCarList())
    }

    @Test
    fun theFlowOriginIsKeptUntilReset() {
        CarStatusUtils.applicationContext = app
        CarActivityUtils.setFromOrigin(4, app)
        assertEquals(4, CarActivityUtils.getFromOrigin())
        // Setting 0 replaces 4, so the origin holds whatever was set last.
        CarActivityUtils.setFromOrigin(0, app)
        assertEquals(0, CarActivityUtils.getFromOrigin())
    }
}
