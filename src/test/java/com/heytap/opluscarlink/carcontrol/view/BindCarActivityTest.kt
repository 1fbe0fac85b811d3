package com.heytap.opluscarlink.carcontrol.view

import android.content.Intent
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.export.ServiceCars
import com.heytap.opluscarlink.OwnServices
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.oplus.carlink.data.CloudServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BindCarActivityTest {
    @get:Rule
    val cloud = CloudServerRule()

    /** V5: the bind page loads the company's auth page from the cloud; the page's bind result adds the car. */
    @Test
    fun bindPageLoadsAuthUrlAndItsResultAddsTheCar() {
        val (activity, webView) = openBindPage()
        assertEquals(cloud.server.baseUrl() + "auth?companyId=company-1", shadowOf(webView).lastLoadedUrl)
        // the page starts, as the web view tells its client
        shadowOf(webView).webViewClient.onPageStarted(webView, shadowOf(webView).lastLoadedUrl, null)

        // the page calls the bridge on the WebView's thread
        val car = ServiceCars.car("car-9")
        Thread { BindCarActivity.JsBridge(activity).onBindResult("{\"code\":0,\"data\":$car}") }.start()
        ServiceCars.await { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertEquals("name of car-9", CarStateManager.instance.getCarInfoById("car-9", null)?.name)
    }

    /** A page the auth page led to on another site cannot report a bind: no car is added and the page stays. */
    @Test
    fun aPageElsewhereCannotBindACar() {
        val (activity, webView) = openBindPage()
        shadowOf(webView).webViewClient.onPageStarted(webView, shadowOf(webView).lastLoadedUrl, null)
        shadowOf(webView).webViewClient.onPageStarted(webView, "https://elsewhere.example/page", null)

        val car = ServiceCars.car("car-8")
        Thread { BindCarActivity.JsBridge(activity).onBindResult("{\"code\":0,\"data\":$car}") }.apply { start() }.join()
        ShadowLooper.idleMainLooper()
        assertFalse(activity.isFinishing)
        assertNull(CarStateManager.instance.getCarInfoById("car-8", null))
    }

    /** Opens the bind page for company-1 and waits until its web view loads the auth page. */
    private fun openBindPage(): Pair<BindCarActivity, WebView> {
        // the page reads its display, which Robolectric gives an activity context only
        System.setProperty("robolectric.createActivityContexts", "true")
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        OwnServices.install(context)
        val intent = Intent().setClass(context, BindCarActivity::class.java)
            .putExtra("operation", "bind_account").putExtra("company_id", "company-1")
        val activity = Robolectric.buildActivity(BindCarActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<WebView>(R.id.bind_car_web_view)!!
        ServiceCars.await { shadowOf(webView).lastLoadedUrl != null }
        return activity to webView
    }
}
