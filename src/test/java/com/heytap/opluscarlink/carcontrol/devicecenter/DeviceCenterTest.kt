/*
 * Checks both routes from the device-center shortcuts to car control: a call to
 * MyDeviceAppProvider's car_control method, and a DEVICE_CENTER_CONTROL broadcast. Both carry JSON
 * with the car id, the instruction and its shown status. The control that is sent is the opposite
 * of that status: status 1 sets LOCK-CAR to CLOSE and status 0 sets it to OPEN. Each result is
 * polled from the fake cloud.
 */
package com.heytap.opluscarlink.carcontrol.devicecenter

import android.content.Intent
import android.net.Uri
import androidx.core.os.bundleOf
import com.heytap.opluscarlink.carcontrol.export.ServiceCars
import com.heytap.opluscarlink.carcontrol.export.bindCar
import com.heytap.opluscarlink.carcontrol.export.instructionValue
import com.oplus.carlink.data.CloudServerRule
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceCenterTest {
    @get:Rule
    val cloud = CloudServerRule()

    @Test
    fun theMyDevicesShortcutsControlTheCarByCallAndByBroadcast() {
        bindCar(cloud.server, "car-p10")
        // A switch shown on (status 1) is turned off.
        cloud.context.contentResolver.call(
            Uri.parse("content://com.heytap.carlink.MyDeviceAppProvider"), "car_control", null,
            bundleOf("extra" to """{"carId":"car-p10","instruction":"LOCK-CAR","status":1}""")
        )
        assertTrue(ServiceCars.await { cloud.server.instructionValue("car-p10", "LOCK-CAR") == "CLOSE" })

        // The shortcut's pending intent: a switch shown off (status 0) is turned on.
        cloud.context.sendBroadcast(
            Intent("oplus.intent.action.carlink.DEVICE_CENTER_CONTROL").setPackage(cloud.context.packageName)
                .putExtra("extra", """{"carId":"car-p10","instruction":"LOCK-CAR","status":0}""")
        )
        assertTrue(ServiceCars.await { cloud.server.instructionValue("car-p10", "LOCK-CAR") == "OPEN" })
    }
}
