/*
 * Runs DigitalKeyClient against the service that DigitalKeyServices.install registers, with one
 * key for VIN1 added before each test. Every result or error reaches a DigitalKeyCallback that
 * appends it to `results` in arrival order. The client binds on construction, and the connection
 * arrives only once the main looper runs. Requests made before that wait and run when it does.
 * After that, the list is checked straight after the calls, with no further looper run. The last
 * test clears the client's held binder and checks that the next request binds again without piling
 * up connections.
 */
package org.solrafen.android.ccc.digitalkey

import android.os.Looper
import com.oplus.cardigitalkey.CarDigitalKeyService
import com.oplus.cardigitalkey.DigitalKeyServices
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DigitalKeyClientTest {
    /**
     * JUnit makes a new test instance per test, so each test starts with an empty list. Errors are
     * stored as "error " plus the throwable's message.
     */
    private val results = mutableListOf<Any?>()

    private fun <R> callback() = object : DigitalKeyCallback<R>() {
        override fun onError(throwable: Throwable) {
            results.add("error " + throwable.message)
        }

        override fun onResult(value: R) {
            results.add(value)
        }
    }

    @Before
    fun setUp() {
        DigitalKeyServices.install(RuntimeEnvironment.getApplication())
        // The only key the tests find: id key-1, name "My car", for vehicle VIN1.
        CarDigitalKeyService.addKey("VIN1", "key-1", "My car", 1, 2)
    }

    @Test
    fun connectsThenReadsKeyAndVehicleState() {
        var ready: DigitalKeyClient? = null
        val client = DigitalKeyClient(RuntimeEnvironment.getApplication(), object : DigitalKeyClient.ConnectionListener {
            override fun onFailure() {}
            override fun onReady(digitalKeyClient: DigitalKeyClient) {
                ready = digitalKeyClient
            }
        })
        // Queued before the service connects; runs once the binder arrives.
        client.getVehicleStatus("VIN1", callback<Int>())
        shadowOf(Looper.getMainLooper()).idle()
        // onReady hands back the same client object that was constructed.
        assertEquals(client, ready)

        client.connectVehicle("VIN1", callback<Void>())
        client.getVehicleStatus("VIN1", callback<Int>())
        client.getDigitalKey("VIN1", callback<DigitalKeyData>())
        // The first entry comes from the status request queued before connecting (disconnected).
        // connectVehicle's Void result is null, and the status asked for after it is connected.
        // All three are already in the list here, without running a looper.
        assertEquals(listOf<Any?>(CarDigitalKeyService.STATUS_DISCONNECTED, null, CarDigitalKeyService.STATUS_CONNECTED), results.take(3))
        assertEquals("key-1", (results[3] as DigitalKeyData).digitalKeyId)
        assertEquals("My car", (results[3] as DigitalKeyData).friendlyName)
    }

    @Test
    fun reportsMissingVehicleIdAndUnknownKeyAsErrors() {
        val client = DigitalKeyClient(RuntimeEnvironment.getApplication(), object : DigitalKeyClient.ConnectionListener {
            override fun onFailure() {}
            override fun onReady(digitalKeyClient: DigitalKeyClient) {}
        })
        shadowOf(Looper.getMainLooper()).idle()
        client.checkAuthorizations("", callback<Int>())
        client.checkAuthorizations("VIN2", callback<Int>())
        client.checkAuthorizations("VIN1", callback<Int>())
        // An empty vehicle id fails with message "30019", VIN2 has no key and fails with
        // ERROR_NO_KEY, and VIN1 returns 0.
        assertEquals(listOf<Any?>("error 30019", "error " + CarDigitalKeyService.ERROR_NO_KEY, 0), results)
        assertTrue(client.connector.framework.get() != null)
    }

    @Test
    fun rebindsAfterServiceDeathWithoutKeepingTheOldConnection() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric otherwise calls onServiceDisconnected when a connection is unbound. Turning
        // that off means only the cleared reference below tells the client the service is gone.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
        val client = DigitalKeyClient(app, object : DigitalKeyClient.ConnectionListener {
            override fun onFailure() {}
            override fun onReady(digitalKeyClient: DigitalKeyClient) {}
        })
        shadowOf(Looper.getMainLooper()).idle()
        val bound = shadowOf(app).boundServiceConnections.size
        // What the death link does when the wallet's process dies; the next request binds again.
        client.connector.framework.set(null)
        client.checkAuthorizations("VIN1", callback<Int>())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Any?>(0), results)
        // An equal count means the new binding did not add a connection next to the old one.
        assertEquals(bound, shadowOf(app).boundServiceConnections.size)
    }
}
