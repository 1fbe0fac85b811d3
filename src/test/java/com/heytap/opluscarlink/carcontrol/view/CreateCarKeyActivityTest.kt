/*
 * Follows an oCarToCreateCarKey link from the router to CreateCarKeyActivity for company c3. It
 * checks that the download offer is an AlertDialog whose positive button starts a market-scheme
 * intent naming the company's package in its id query parameter. The company entry seeded into the
 * rule's cloud server is what ties c3 to com.gamma.car; the test never installs that package.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonObject
import com.heytap.opluscarlink.carcontrol.export.ServiceCars
import com.oplus.carlink.data.CloudServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CreateCarKeyActivityTest {
    @get:Rule
    val cloud = CloudServerRule()

    /** V13: the router's oCarToCreateCarKey link opens the car-key page; the company's app is not installed, so it offers the download, which opens the market page of that app. */
    @Test
    fun createCarKeyLinkOffersTheCarAppDownload() {
        cloud.server.companies += JsonObject().apply {
            addProperty("companyId", "c3")
            addProperty("companyName", "Gamma Cars")
            addProperty("grantType", "app")
            addProperty("controlType", "cloud")
            addProperty("thirdpartyPkg", "com.gamma.car")
            addProperty("appName", "Gamma")
            addProperty("companyImg", "")
        }
        val param = Uri.encode("{\"companyId\":\"c3\",\"abilityType\":3,\"model\":\"M\"}")
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("card://carlink.heytap.com/control?operation=oCarToCreateCarKey&param=$param"))
            .setClass(cloud.context, ControlRouterActivity::class.java)
        val router = Robolectric.buildActivity(ControlRouterActivity::class.java, link).setup().get()
        // This is read right after setup without polling, unlike the page's dialog below.
        val pageIntent = shadowOf(router).nextStartedActivity
        assertEquals(CreateCarKeyActivity::class.java.name, pageIntent.component?.className)

        val page = Robolectric.buildActivity(CreateCarKeyActivity::class.java, pageIntent).setup().get()
        // The dialog is polled because it appears after setup returns; the await's result is
        // asserted.
        assertTrue(ServiceCars.await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs the click's work so the market intent is queued before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val market = shadowOf(page).nextStartedActivity
        // The id parameter matches thirdpartyPkg, not appName Gamma.
        assertEquals("market", market.data?.scheme)
        assertEquals("com.gamma.car", market.data?.getQueryParameter("id"))
    }
}
