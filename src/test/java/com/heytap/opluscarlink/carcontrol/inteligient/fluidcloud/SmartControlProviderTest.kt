/*
 * Checks that the provider's turnOnAirClick call sends an AC-TEMP command to the bound car. Before
 * bindCar the call returns null. After bindCar, whose seeded status has AC-TEMP at OPEN, the same
 * call makes the fake cloud switch it to CLOSE, which the test waits for.
 */
package com.heytap.opluscarlink.carcontrol.inteligient.fluidcloud

import android.net.Uri
import androidx.core.os.bundleOf
import com.heytap.opluscarlink.carcontrol.export.ServiceCars
import com.heytap.opluscarlink.carcontrol.export.bindCar
import com.heytap.opluscarlink.carcontrol.export.instructionValue
import com.oplus.carlink.data.CloudServerRule
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmartControlProviderTest {
    @get:Rule
    val cloud = CloudServerRule()

    @Test
    fun theCapsulesButtonTurnsTheCarsAirConditionerOff() {
        // With no car bound yet, the button does nothing.
        assertNull(cloud.context.contentResolver.call(
            Uri.parse("content://com.heytap.opluscarlink.carcontrol.inteligient.fluidcloud.SmartControlProvider"),
            "turnOnAirClick", null, bundleOf("instruction" to "AC-TEMP")
        ))
        // Seeds the car and adds it as the app's current car through the exported service.
        bindCar(cloud.server, "car-p9")

        cloud.context.contentResolver.call(
            Uri.parse("content://com.heytap.opluscarlink.carcontrol.inteligient.fluidcloud.SmartControlProvider"),
            "turnOnAirClick", null, bundleOf("instruction" to "AC-TEMP")
        )

        // seed set AC-TEMP to OPEN, so reaching CLOSE means the click switched it off. The command
        // completes asynchronously, so await pumps the looper until then.
        assertTrue(ServiceCars.await { cloud.server.instructionValue("car-p9", "AC-TEMP") == "CLOSE" })
    }
}
