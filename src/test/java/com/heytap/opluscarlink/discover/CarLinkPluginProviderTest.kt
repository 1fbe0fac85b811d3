/*
 * Tests the discovery content provider's notifyCarFound call on its way to the car-key service. A
 * BluetoothKey for C1 with an rssi threshold of -70 is registered, and CarService is made bindable
 * through the shadow application. Three calls are made: one with no extras, one with a weak signal
 * and one with a strong signal. Each is checked by its result code and by counting
 * UNBIND_ALL_BT_KEY broadcasts after both loopers are drained.
 */
package com.heytap.opluscarlink.discover

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanResult
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.CarStatusUtils
import app.carlink.WelvoFenManager
import carkey.BluetoothKey
import com.heytap.opluscarlink.carkey.CarService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CarLinkPluginProviderTest {

    /**
     * Builds the extras for one scan. Filter id C1 and app id 9001 match the registered key, and
     * the ScanResult carries the given rssi for a fixed device.
     */
    private fun found(rssi: Int) = Bundle().apply {
        putString("oplus_car_link_plugin_key_filter_id", "C1")
        putString("oplus_car_link_plugin_key_app_id", "9001")
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
        putParcelable("oplus_car_link_plugin_key_scan_result", ScanResult(device, null, rssi, 0L))
    }

    @Test
    fun aCarFoundCloseEnoughReachesTheCarKeyService() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        CarStatusUtils.applicationContext = app
        WelvoFenManager.getInstance(app).addKey(BluetoothKey().apply {
            bundle.putString("car_id", "C1")
            bundle.putString("company_id", "9001")
            bundle.putString("package_name", "com.example.car")
            bundle.putInt("rssi", -70)
        })
        val service = Robolectric.buildService(CarService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, CarService::class.java), service.onBind(Intent())
        )
        val uri = android.net.Uri.parse("content://com.heytap.opluscarlink.discover.CarLinkPluginProvider")
        // The number of UNBIND_ALL_BT_KEY broadcasts so far is the only sign here that a report
        // reached the service.
        fun unbound() = shadowOf(app).broadcastIntents
            .count { it.action == "oplus.intent.action.opluscarlink.UNBIND_ALL_BT_KEY" }

        // With no extras the call answers result code 1, unlike the 0 returned for a full report.
        assertEquals(1, app.contentResolver.call(uri, "notifyCarFound", null, null)!!.getInt("result_code"))

        // Weaker than the key's rssi: answered, but not handed on.
        assertEquals(0, app.contentResolver.call(uri, "notifyCarFound", null, found(-90))!!.getInt("result_code"))
        // The loopers are drained even for the weak signal, so a report that had been handed on
        // would have had time to broadcast.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(service.workHandler.looper).idle()
        assertEquals(0, unbound())

        // Close enough: the car-key service takes it; the key's car app is not installed, so the
        // company's keys are unbound.
        assertEquals(0, app.contentResolver.call(uri, "notifyCarFound", null, found(-60))!!.getInt("result_code"))
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(service.workHandler.looper).idle()
        // -60 is stronger than the key's -70, so exactly one unbind broadcast is seen.
        assertEquals(1, unbound())
    }
}
