/*
 * Tests the DKF provider's deleteCarKey and bindVehicle calls as a caller makes them, through a
 * content provider client. deleteCarKey is checked only for which arguments it requires. Each
 * bindVehicle call runs on a worker thread while the test thread keeps idling the main looper,
 * because the provider blocks its caller while the digital-key service connects. The key is paired
 * and then granted permission step by step. The car must appear in CarStateManager only after both
 * steps.
 */
package com.heytap.opluscarlink.dkf

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.OwnServices
import com.oplus.cardigitalkey.DigitalKeyServices
import com.oplus.cardigitalkey.TorderenDigitalKeyService
import com.oplus.carlink.data.CloudServerRule
import com.oplus.carlink.data.torderen.TORDERENDigitalKeyManager
import com.oplus.carlink.domain.entity.control.ControlType
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DKFProviderTest {
    @get:Rule
    val cloud = CloudServerRule()

    @Test
    fun deleteCarKeyNeedsKeyTypeAndAccount() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val client = context.contentResolver
            .acquireContentProviderClient("com.heytap.opluscarlink.dkf.DKFProvider")!!
        // key_id, type and sso_id together give code 0. The same bundle without sso_id gives -1.
        val complete = Bundle().apply {
            putString("key_id", "0A0B")
            putString("type", "TORDEREN")
            putString("sso_id", "1001")
        }
        assertEquals(0, client.call("deleteCarKey", null, complete)!!.getInt("code"))
        complete.remove("sso_id")
        assertEquals(-1, client.call("deleteCarKey", null, complete)!!.getInt("code"))
        client.close()
    }

    /**
     * D6 from the wallet's call: bindVehicle reaches the TORDEREN digital-key service (bound on
     * first use), reads the key's profile and state, and binds an RKE-only key's car only once the
     * key is paired and permitted.
     */
    @Test
    fun bindVehicleBindsATorderenKeyCarOncePairedAndPermitted() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // CarStateManager is initialised first because the bound car is read back from it by id
        // below.
        CarStateManager.getInstance().initManager()
        DigitalKeyServices.install(app)
        // The app's own control service, which the car state's control manager binds on the way.
        OwnServices.install(app)
        val keyId = byteArrayOf(0x0A, 0x0B)
        // The key is stored under the id bytes 0x0A 0x0B. Its profile's vehicleModel is the value
        // the bound car's typeName is compared with.
        TorderenDigitalKeyService.addKey(keyId, """{"vehicleModel":"M1","rkeFunctions":[{"functionId":"1"}]}""")
        val client = app.contentResolver.acquireContentProviderClient("com.heytap.opluscarlink.dkf.DKFProvider")!!
        val args = Bundle().apply {
            // The key id is given in lower-case hex here, yet the car is found below under
            // upper-case 0A0B.
            putString("key_id", "0a0b")
            putString("type", "TORDEREN")
        }
        // The provider blocks its caller; the main looper delivers the service connection meanwhile.
        val worker = Executors.newSingleThreadExecutor()
        // Runs block on the single worker thread and, until it finishes, idles the main looper
        // every 5 ms. This lets callbacks posted there, such as the service connection, run.
        // Without it the blocking provider call would wait on a connection that is never
        // delivered.
        fun <T> offMain(block: () -> T): T {
            val result = worker.submit(Callable { block() })
            while (!result.isDone) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(5)
            }
            return result.get()
        }

        // The key is neither paired nor permitted yet, so the call answers -1 and stores no car.
        assertEquals(-1, offMain { client.call("bindVehicle", null, args)!!.getInt("code") })
        assertEquals(null, CarStateManager.getInstance().getCarInfoById("0A0B"))

        offMain { runBlocking { TORDERENDigitalKeyManager.startBluetoothPair(keyId) } }
        // A paired key that is not yet permitted still gives -1.
        assertEquals(-1, offMain { client.call("bindVehicle", null, args)!!.getInt("code") })
        offMain { runBlocking { TORDERENDigitalKeyManager.grantPermission(keyId) } }
        assertEquals(0, offMain { client.call("bindVehicle", null, args)!!.getInt("code") })
        val car = CarStateManager.getInstance().getCarInfoById("0A0B")!!
        assertEquals(ControlType.TORDEREN.type, car.controlType)
        assertEquals("M1", car.typeName)
        // The worker thread and the provider client are released so the test leaves neither
        // behind.
        worker.shutdown()
        client.close()
    }
}
