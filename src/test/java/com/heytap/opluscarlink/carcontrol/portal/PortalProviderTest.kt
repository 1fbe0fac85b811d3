/*
 * Checks when the portal provider's hasCar call reports true. It is false with no car, still false
 * with a car bound but no status known, and true once update_car_status has filled
 * CarStateManager's status cache. The car is seeded in the fake cloud and bound through the
 * exported service's add_car_info_to_db call, as the app does.
 */
package com.heytap.opluscarlink.carcontrol.portal

import android.content.Intent
import android.net.Uri
import androidx.core.os.bundleOf
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.carcontrol.export.ControlExportedService
import com.heytap.opluscarlink.carcontrol.export.ServiceCars
import com.oplus.carlink.ICallable
import com.oplus.carlink.data.CloudServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PortalProviderTest {
    @get:Rule
    val cloud = CloudServerRule()

    /**
     * The boolean comes back under resultCode; the !! fails the test if the provider returns no
     * bundle.
     */
    private fun hasCar() = cloud.context.contentResolver.call(
        Uri.parse("content://com.heytap.opluscarlink.carcontrol.portal.PortalProvider"), "hasCar", null, null
    )!!.getBoolean("resultCode")

    @Test
    fun hasCarOnceABoundCarAndItsStatusTakeAddresses() {
        assertEquals(false, hasCar())
        ServiceCars.seed(cloud.server, "car-p7")
        val exported = ICallable.Stub.asInterface(
            Robolectric.buildService(ControlExportedService::class.java).create().get().onBind(Intent())
        )
        exported.callMethod("add_car_info_to_db", null, bundleOf("car_info" to ServiceCars.car("car-p7", true).toString()))
        // Bound, but its status is not known yet.
        assertEquals(false, hasCar())
        exported.callMethod("update_car_status", null, bundleOf("car_id" to "car-p7"))
        // update_car_status loads the status asynchronously. Waiting for the cache entry keeps the
        // next check from racing that load.
        assertTrue(ServiceCars.await { CarStateManager.getInstance().getCarStatusCached("car-p7") != null })
        assertEquals(true, hasCar())
    }
}
