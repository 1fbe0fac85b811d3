package com.heytap.opluscarlink.carcontrol.view

import android.content.pm.PackageInfo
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

    /** Runs the main looper until the add-car page lists [companyId] (10 s at most); null if it never does. */
    private fun waitForCompany(activity: AddCarActivity, companyId: String): Preference? {
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as AddCarPreferenceFragment
        var company: Preference? = null
        val deadline = System.currentTimeMillis() + 10000
        while (company == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            company = fragment.findPreference(companyId)
        }
        return company
    }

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
        val company = waitForCompany(activity, "c2")
        assertEquals("Beta Cars", company!!.title.toString())

        company.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        var started = shadowOf(activity).nextStartedActivity
        while (started != null && started.component?.className != BindCarActivity::class.java.name) {
            started = shadowOf(activity).nextStartedActivity
        }
        assertEquals("c2", started!!.getStringExtra("company_id"))
    }

    /** V4 with more than five car apps installed: choosing a company whose app is missing offers the app, not its bind page. */
    @Test
    fun withSixCarAppsInstalledAMissingAppIsOffered() {
        val installed = (1..6).map { "com.example.car$it" } + "com.example.car7"
        for ((i, pkg) in installed.withIndex()) {
            cloud.server.companies += JsonObject().apply {
                addProperty("companyId", "app${i + 1}")
                addProperty("companyName", "Car ${i + 1}")
                addProperty("controlType", "app")
                addProperty("grantType", "app")
                addProperty("abilities", "1")
                addProperty("thirdpartyPkg", pkg)
                addProperty("appAuthUrl", "https://example.com/auth/${i + 1}")
                addProperty("companyImg", "")
            }
            // the first six apps are on the phone, the seventh is not
            if (i < 6) shadowOf(cloud.context.packageManager).installPackage(PackageInfo().apply { packageName = pkg })
        }
        val activity = Robolectric.buildActivity(AddCarActivity::class.java).setup().get()
        val company = waitForCompany(activity, "app7")
        assertEquals("Car 7", company!!.title.toString())

        company.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.toList()
        assertEquals(listOf<String?>(null), started.map { it.component?.className })
        assertEquals("market", started.single().data?.scheme)
    }
}
