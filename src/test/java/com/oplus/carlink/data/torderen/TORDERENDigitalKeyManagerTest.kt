/*
 * Walks TORDERENDigitalKeyManager through permission, Bluetooth pairing and state reads for one
 * key held by the installed service. It then checks how the service's error for a missing key
 * reaches the caller. Each suspending call runs on the IO dispatcher while the test thread idles
 * the main looper, where the service connection is delivered. The steps depend on order, since the
 * permission and pairing answers flip only after grant and pair.
 */
package com.oplus.carlink.data.torderen

import android.os.Looper
import app.CarStatusUtils
import com.oplus.cardigitalkey.DigitalKeyServices
import com.oplus.cardigitalkey.TorderenDigitalKeyService
import com.oplus.carlink.domain.exception.ApiException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TORDERENDigitalKeyManagerTest {
    /** Runs a manager call off the main thread while the main looper delivers the service connection. */
    private fun <T> call(block: suspend () -> T): T {
        val result = CoroutineScope(Dispatchers.IO).async { runCatching { block() } }
        // Idles the main looper every 5 ms so the service connection can be delivered while the IO
        // coroutine waits for it.
        while (!result.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // getOrThrow rethrows a failure from the call on the test thread, which lets the last
        // assertion catch the ApiException.
        return runBlocking { result.await() }.getOrThrow()
    }

    @Test
    fun bindsTheServiceThenPairsAKeyAndReadsItsState() {
        val app = RuntimeEnvironment.getApplication()
        CarStatusUtils.applicationContext = app
        DigitalKeyServices.install(app)
        val keyId = byteArrayOf(7, 7)
        TorderenDigitalKeyService.addKey(keyId, """{"vehicleModel":"M1"}""", "window")

        // Permission reads false until grantPermission runs and true afterwards; needBluetoothPair
        // likewise turns false only after startBluetoothPair.
        assertFalse(call { TORDERENDigitalKeyManager.checkPermission(keyId) })
        call { TORDERENDigitalKeyManager.grantPermission(keyId) }
        assertTrue(call { TORDERENDigitalKeyManager.checkPermission(keyId) })
        assertTrue(call { TORDERENDigitalKeyManager.needBluetoothPair(keyId) })
        call { TORDERENDigitalKeyManager.startBluetoothPair(keyId) }
        assertFalse(call { TORDERENDigitalKeyManager.needBluetoothPair(keyId) })
        // vehicleModel comes from the JSON given to addKey, and the first remote status entry is
        // named after the key's "window" function.
        assertEquals("M1", call { TORDERENDigitalKeyManager.getVehicleProfile(keyId) }!!.vehicleModel)
        assertEquals("window", call { TORDERENDigitalKeyManager.queryRemoteVehicleStatus(keyId) }!![0].funcName)

        // The service's "no key" code reaches the caller as the app's code 22008.
        val error = runCatching { call { TORDERENDigitalKeyManager.getKeyBleAuthStatus(byteArrayOf(9)) } }.exceptionOrNull()
        assertEquals(22008, (error as ApiException).code)
    }
}
