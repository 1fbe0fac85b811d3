/*
 * Follows a link with operation bluetoothPair through ControlRouterActivity, then builds the page
 * the router queued. It expects that page to start AddCarRKEActivity with the param's carId as
 * digitalKeyId, and to finish itself. Digital key services with a key, and an enabled adapter, are
 * set up before the router runs. Both hops are polled because the next activity is queued after
 * setup returns.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.heytap.opluscarlink.OwnServices
import com.heytap.opluscarlink.carcontrol.export.ServiceCars
import com.heytap.opluscarlink.carcontrol.rke.view.AddCarRKEActivity
import com.oplus.cardigitalkey.DigitalKeyServices
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BluetoothPairActivityTest {

    /** V11: the router's bluetoothPair link opens the Bluetooth page; it finds the key's car not connected, connects it, then opens the RKE add-car page for the key. */
    @Test
    fun pairLinkConnectsTheKeyAndOpensAddRkeCar() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        DigitalKeyServices.installWithKey(app)
        OwnServices.install(app)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // The JSON is encoded so its quotes and braces stay inside the single param query value.
        val param = Uri.encode("{\"title\":\"My car\",\"carId\":\"VIN1\",\"type\":\"\",\"companyId\":\"company-1\"}")
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("card://carlink.heytap.com/control?operation=bluetoothPair&param=$param"))
            .setClass(app, ControlRouterActivity::class.java)
        val router = Robolectric.buildActivity(ControlRouterActivity::class.java, link).setup().get()
        var pageIntent: Intent? = null
        // nextStartedActivity removes the intent it returns, so the first non-null one is kept for
        // the next step.
        ServiceCars.await { pageIntent = shadowOf(router).nextStartedActivity; pageIntent != null }
        assertEquals(BluetoothPairActivity::class.java.name, pageIntent!!.component?.className)

        val page = Robolectric.buildActivity(BluetoothPairActivity::class.java, pageIntent).setup().get()
        var next: Intent? = null
        ServiceCars.await { next = shadowOf(page).nextStartedActivity; next != null }
        assertEquals(AddCarRKEActivity::class.java.name, next!!.component?.className)
        // The link's carId VIN1 travels on as the key's id.
        assertEquals("VIN1", next!!.getStringExtra("digitalKeyId"))
        assertTrue(page.isFinishing)
    }
}
