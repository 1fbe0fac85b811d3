package com.heytap.opluscarlink.carcontrol.view

import android.os.Looper
import androidx.preference.Preference
import com.google.gson.JsonObject
import com.heytap.opluscarlink.R
import com.oplus.carlink.data.CloudServerRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddCarActivityTest {
    @get:Rule
    val cloud = CloudServerRule()

    /** V4: the add-car page lists the server's companies; choosing one whose app is not needed opens its bind page. */
    @Test
    fun companyListFromServerAndChoosingOneOpensBindPage() {
        cloud.server.companies += JsonObject().apply {
            addProperty("companyId", "c2")
            addProperty("companyName", "Beta Cars")
            addProperty("controlType", "cloud")
            addProperty("grantType", "app")
            // only companies whose abilities have the lowest bit are offered
            addProperty("abilities", "1")
            addProperty("companyImg", "")
        }
        val activity = Robolectric.buildActivity(AddCarActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as AddCarPreferenceFragment
        var company: Preference? = null
        val deadline = System.currentTimeMillis() + 10000
        while (company == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            company = fragment.findPreference("c2")
        }
        assertEquals("Beta Cars", company!!.title.toString())

        company.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        var started = shadowOf(activity).nextStartedActivity
        while (started != null && started.component?.className != BindCarActivity::class.java.name) {
            started = shadowOf(activity).nextStartedActivity
        }
        assertEquals("c2", started!!.getStringExtra("company_id"))
    }
}
