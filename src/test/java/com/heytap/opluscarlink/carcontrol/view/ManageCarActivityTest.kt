/*
 * Robolectric test that builds ManageCarActivity, finds the ManageCarFragment in
 * fragment_container, clicks its add_car preference and checks the intent that gets started. The
 * main looper is drained after setup and again after the click, so pending fragment work and any
 * work the click posts have run before the lookups.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.os.Looper
import androidx.preference.Preference
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ManageCarActivityTest {

    /** V1: the manage-cars page lists its entries; "add car" opens the add-car page. */
    @Test
    fun addCarEntryOpensAddCarPage() {
        val activity = Robolectric.buildActivity(ManageCarActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The cast fails the test if the container holds some other fragment, or none.
        val fragment = activity.supportFragmentManager.findFragmentById(com.heytap.opluscarlink.R.id.fragment_container) as ManageCarFragment
        val addCar = fragment.findPreference<Preference>("add_car")!!
        addCar.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(AddCarActivity::class.java.name, started.component?.className)
        // The source extra marks which screen opened the add-car page.
        assertEquals("assistant_screen_settings", started.getStringExtra("source"))
    }
}
