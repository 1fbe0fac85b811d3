/*
 * Builds NotSupportCarModelActivity and checks that it has a support action bar and takes
 * my_car_card as its title.
 */
package com.heytap.opluscarlink.carcontrol.view.abnormal

import com.heytap.opluscarlink.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotSupportCarModelActivityTest {

    @Test
    fun opensWithItsToolbarAsActionBarAndTitle() {
        val activity = Robolectric.buildActivity(NotSupportCarModelActivity::class.java).setup().get()
        assertNotNull(activity.supportActionBar)
        assertEquals(activity.getString(R.string.my_car_card), activity.title.toString())
    }
}
