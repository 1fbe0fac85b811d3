/*
 * Checks that MoreSettingActivity's company list gets an adapter. The adapter arrives only later,
 * so the test polls, sleeping in real time between main-looper drains so that work on other
 * threads can post its result.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.heytap.opluscarlink.R
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MoreSettingActivityTest {

    /** V10: the more-settings page attaches its company list once the alert companies are known. */
    @Test
    fun companyListGetsItsAdapter() {
        val activity = Robolectric.buildActivity(MoreSettingActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_company_list)!!
        val deadline = System.currentTimeMillis() + 5000
        // Polls every 20 ms for up to 5 s of wall-clock time; past the deadline, the assertion
        // below fails on a null adapter.
        while (list.adapter == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertNotNull(list.adapter)
    }
}
