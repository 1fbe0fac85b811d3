/*
 * Checks the verification-interval menu of VerifySettingActivity for each control type. launch
 * installs OwnServices, starts the activity with a key id and a controlType, and idles the main
 * looper so the fragment is attached. fragment then finds VerifySettingFragment in its container,
 * and the tests compare the entry labels of menuPreference. A bluetooth car gets three entries,
 * and a torderen car gets 1 min as well.
 */
package com.heytap.opluscarlink.carcontrol.rke.view

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.heytap.opluscarlink.OwnServices
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VerifySettingActivityTest {

    private fun launch(controlType: String): VerifySettingActivity {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        OwnServices.install(context)
        val intent = Intent(context, VerifySettingActivity::class.java)
            .putExtra("digitalKeyId", "key-1")
            .putExtra("controlType", controlType)
        val activity = Robolectric.buildActivity(VerifySettingActivity::class.java, intent).setup().get()
        // Setup can leave posted fragment work pending; idling lets the fragment exist before
        // findFragmentById runs.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * The cast throws if the container holds some other fragment, which fails the test.
     */
    private fun fragment(activity: VerifySettingActivity) =
        activity.supportFragmentManager.findFragmentById(com.heytap.opluscarlink.R.id.fl_verify_settings)
            as com.heytap.opluscarlink.carcontrol.view.VerifySettingFragment

    /** R2: the switch and the interval menu show; a digital-key (RKE) car offers every time, 3 and 5 min. */
    @Test
    fun rkeCarOffersThreeIntervals() {
        val fragment = fragment(launch("bluetooth"))
        assertEquals(listOf("Every time", "3 min", "5 min"), fragment.menuPreference.entries.map { it.toString() })
    }

    /** A TORDEREN car also offers 1 minute. */
    @Test
    fun torderenCarAlsoOffersOneMinute() {
        val fragment = fragment(launch("torderen"))
        assertEquals(listOf("Every time", "1 min", "3 min", "5 min"), fragment.menuPreference.entries.map { it.toString() })
    }
}
