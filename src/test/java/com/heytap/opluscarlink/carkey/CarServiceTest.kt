/*
 * Tests that a key-state message sent through the car-key service's message path becomes exactly
 * one state-change broadcast for a registered key. The test registers a BluetoothKey with
 * WelvoFenManager and makes CarService bindable by handing its binder to the shadow application.
 * It then pushes a message through WeakHandlerManager's executor and drains the main looper and
 * the service's work handler before reading the sent broadcasts. A second message for a car id
 * with no key must add no broadcast.
 */
package com.heytap.opluscarlink.carkey

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.CarStatusUtils
import app.carlink.WelvoFenManager
import carkey.BluetoothKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CarServiceTest {

    @Test
    fun keyStateChangeSentThroughTheBoundServiceIsAnnounced() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        CarStatusUtils.applicationContext = app
        val key = BluetoothKey().apply {
            bundle.putString("car_id", "C1")
            bundle.putString("company_id", "9001")
            bundle.putString("package_name", "com.example.car")
        }
        // The key's car_id and company_id are the values the broadcast's carId and companyId
        // extras are compared with below.
        WelvoFenManager.getInstance(app).addKey(key)
        val service = Robolectric.buildService(CarService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, CarService::class.java), service.onBind(Intent())
        )

        // Type 1 (card switch) value 0: announced, discovery left as it is. The first message binds.
        WeakHandlerManager.getInstance(app).messageExecutor
            .execute(WeakHandlerManager.obtainMessage("C1", 6, 1, 0))
        // The main looper is idled before the work handler's looper, so work posted to the main
        // thread has run before the service's queue is drained. The broadcasts are read only after
        // both.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(service.workHandler.looper).idle()

        val sent = shadowOf(app).broadcastIntents
            .filter { it.action == "oplus.intent.action.opluscarlink.BT_KEY_STATE_CHANGE" }
        assertEquals(1, sent.size)
        assertEquals("C1", sent[0].getStringExtra("carId"))
        assertEquals("9001", sent[0].getStringExtra("companyId"))
        assertEquals(1, sent[0].getIntExtra("state_type", -1))
        assertEquals(0, sent[0].getIntExtra("state_value", -1))

        // An unknown car id sends nothing.
        WeakHandlerManager.getInstance(app).messageExecutor
            .execute(WeakHandlerManager.obtainMessage("C2", 6, 1, 0))
        shadowOf(service.workHandler.looper).idle()
        // The broadcast list still holds the earlier C1 broadcast. A further broadcast for C2
        // would raise this count to two.
        assertTrue(shadowOf(app).broadcastIntents.count { it.action == "oplus.intent.action.opluscarlink.BT_KEY_STATE_CHANGE" } == 1)
    }
}
