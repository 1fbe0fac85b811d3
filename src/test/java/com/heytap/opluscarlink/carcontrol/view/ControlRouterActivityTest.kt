/*
 * Tests ControlRouterActivity as a dispatcher. The input is an intent action, or a card link whose
 * operation query parameter picks a case and whose param is URI-encoded JSON. Each test reads
 * which activity the router starts and with which extras. MANAGE_CAR resolves through the manifest
 * to the router and reaches ManageCarActivity. SEND_ADDRESS hands EXTRA_TEXT on as address with
 * sourceChannel portal. unbind asks for confirmation first. oCarToPanel finds a car added through
 * the OCar provider by its carId. newDetail with type torderen starts key binding for a result
 * before opening the detail page. Each test idles or polls the main looper before reading started
 * intents.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.heytap.opluscarlink.carcontrol.export.ServiceCars
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.CarControlDetailActivity
import com.oplus.carlink.data.CloudServerRule

@RunWith(RobolectricTestRunner::class)
class ControlRouterActivityTest {
    @get:Rule
    val cloud = CloudServerRule()

    /** The main screen: the manifest hands MANAGE_CAR to the router, which opens the manage-cars page. */
    @Test
    fun manageCarActionReachesTheRouterAndOpensManageCars() {
        val app = ApplicationProvider.getApplicationContext<android.content.Context>()
        // setPackage limits resolution to this app, so only its own manifest filters can match.
        val intent = Intent("oplus.intent.action.carlink.MANAGE_CAR").setPackage(app.packageName)
        val resolved = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        assertEquals(ControlRouterActivity::class.java.name, resolved)
        // setClassName makes the intent explicit for buildActivity while keeping its action.
        val router = Robolectric.buildActivity(ControlRouterActivity::class.java, intent.setClassName(app, resolved)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ManageCarActivity::class.java.name, shadowOf(router).nextStartedActivity.component?.className)
    }

    /** S2: the portal's SEND_ADDRESS action reaches the send-address screen with its extras. */
    @Test
    fun sendAddressActionOpensPortalAddressScreen() {
        val intent = Intent("oplus.intent.action.carlink.portal.SEND_ADDRESS").apply {
            setClass(ApplicationProvider.getApplicationContext(), ControlRouterActivity::class.java)
            putExtra(Intent.EXTRA_TEXT, "1 Main Street")
            putExtra("sourceAppId", "maps")
        }
        val router = Robolectric.buildActivity(ControlRouterActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(router).nextStartedActivity
        assertEquals(PortalAddressActivity::class.java.name, started.component?.className)
        assertEquals("1 Main Street", started.getStringExtra("address"))
        // sourceChannel is portal for this action; the input's sourceAppId maps is not checked on
        // the output.
        assertEquals("portal", started.getStringExtra("sourceChannel"))
        // The router finishes once it has handed the address on.
        assertTrue(router.isFinishing)
    }

    /** S2: the card link with operation=unbind asks for confirmation; confirming opens the unbind page for its car. */
    @Test
    fun unbindLinkConfirmedOpensUnbindPage() {
        val param = Uri.encode("{\"title\":\"My car\",\"carId\":\"car-1\",\"type\":\"\",\"companyId\":\"c1\"}")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("card://carlink.heytap.com/control?operation=unbind&param=$param")).apply {
            setClass(ApplicationProvider.getApplicationContext(), ControlRouterActivity::class.java)
        }
        val router = Robolectric.buildActivity(ControlRouterActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // This is a wall-clock wait of up to 5000 ms in 20 ms steps, about 250 rounds. Each round
        // idles the main looper so work posted from other threads runs. If time runs out, the
        // class assertion below fails.
        val deadline = System.currentTimeMillis() + 5000
        while (!router.isFinishing && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val started = shadowOf(router).nextStartedActivity
        assertEquals(UnbindCarActivity::class.java.name, started.component?.className)
        assertEquals("car-1", started.getStringExtra("carId"))
        assertTrue(router.isFinishing)
    }

    /** S2: a car the car app added over the OCar provider opens its panel through oCarToPanel, named by its fusion device id. */
    @Test
    fun oCarToPanelOpensThePanelOfTheAddedCar() {
        com.heytap.opluscarlink.OwnServices.install(cloud.context as android.app.Application)
        // addDevice must return a bundle, or the !! fails the test.
        val added = cloud.context.contentResolver.call(
            Uri.parse("content://com.heytap.opluscarlink.ocar.OCarProvider"), "addDevice", null,
            bundleOf("companyId" to "company-1", "model" to "M", "carId" to "ocar-1", "carName" to "OCar")
        )!!
        // deviceId comes back as a string; toInt on the next check throws if it is not numeric.
        val deviceId = added.getString("deviceId")!!
        // The panel loads nothing for device id 0 ("not inited").
        assertTrue(deviceId.toInt() > 0)
        val param = Uri.encode("{\"carId\":\"ocar-1\",\"title\":\"OCar\"}")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("card://carlink.heytap.com/control?operation=oCarToPanel&param=$param"))
            .setClass(cloud.context, ControlRouterActivity::class.java)
        val router = Robolectric.buildActivity(ControlRouterActivity::class.java, intent).setup().get()
        var started: Intent? = null
        ServiceCars.await { started = shadowOf(router).nextStartedActivity; started != null }
        assertEquals(CarControlDetailPanelActivity::class.java.name, started!!.component?.className)
        // The panel is addressed by the provider's deviceId, not by the carId ocar-1 in the link.
        assertEquals(deviceId, started!!.getStringExtra("device_id"))
    }

    /** R3: a digital-key link binds the key (its id in upper case) and then opens the detail page of the car stored under that id. */
    @Test
    fun torderenLinkOpensTheBoundKeyCarUnderItsKeyId() {
        val param = Uri.encode("{\"title\":\"Van\",\"carId\":\"0a0b\",\"nextOption\":\"\",\"companyId\":\"c1\",\"type\":\"torderen\"}")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("card://carlink.heytap.com/control?operation=newDetail&param=$param"))
            .setClass(cloud.context, ControlRouterActivity::class.java)
        val router = Robolectric.buildActivity(ControlRouterActivity::class.java, intent).setup().get()
        var bind: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // The bind step is started for a result, and its intent carries the carId upper-cased:
        // 0a0b becomes 0A0B.
        ServiceCars.await { bind = shadowOf(router).nextStartedActivityForResult; bind != null }
        assertEquals("0A0B", bind!!.intent.getStringExtra("digitalKeyId"))

        // This hands RESULT_OK back to the router as the binding page would on success, after
        // which the router opens the detail page.
        shadowOf(router).receiveResult(bind!!.intent, android.app.Activity.RESULT_OK, null)
        var detail: Intent? = null
        ServiceCars.await {
            // Each poll removes one queued intent, and any intent that is not for the detail page
            // is discarded.
            detail = shadowOf(router).nextStartedActivity?.takeIf { it.component?.className == CarControlDetailActivity::class.java.name }
            detail != null
        }
        assertEquals("0A0B", detail!!.getStringExtra("car_info_device_id"))
    }
}
