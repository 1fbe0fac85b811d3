/*
 * Sends requests through the singleton ActionDispatcher, whose connection is a
 * DigitalKeyServiceClient for the service behind DigitalKeyServices.torderenIntent. A key is added
 * to that service first. Results come through ResultCallback into a blocking queue and vehicle
 * events through a VehicleStatusCallback into a second queue. Both are read with a 5 s timeout, so
 * answers may come from another thread. The second test fires onServiceDisconnected on the last
 * bound connection and checks that the next request rebinds and succeeds.
 */
package org.torderen.android.digitalkey

import android.os.Looper
import com.oplus.cardigitalkey.DigitalKeyServices
import com.oplus.cardigitalkey.TorderenDigitalKeyService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DigitalKeyServiceClientTest {
    /**
     * A null result, as for Void requests, is stored as "ok"; an error is stored as "error <code>
     * <message>".
     */
    private val replies = LinkedBlockingQueue<Any>()

    private fun <T> callback() = object : ResultCallback<T> {
        override fun onResult(result: T) {
            replies.add(result ?: "ok")
        }

        override fun onError(code: Int, message: String, additionalInfo: String) {
            replies.add("error $code $message")
        }
    }

    /**
     * A timeout gives null, and `!!` turns it into a failing NullPointerException.
     */
    private fun next(): Any = replies.poll(5, TimeUnit.SECONDS)!!

    @Test
    fun bindsAndRunsRequestsThroughTheService() {
        val app = RuntimeEnvironment.getApplication()
        DigitalKeyServices.install(app)
        val keyId = byteArrayOf(1, 2, 3)
        TorderenDigitalKeyService.addKey(keyId, """{"vehicleModel":"M1"}""", "window")
        val dispatcher = ActionDispatcher.Holder.INSTANCE
        // The dispatcher is a shared singleton, so each test sets its own client here and replaces
        // any left from an earlier test.
        dispatcher.connection = DigitalKeyServiceClient(app, DigitalKeyServices.torderenIntent)

        val events = LinkedBlockingQueue<String>()
        // Registering the listener is the first request, so it is the one that makes the client
        // bind.
        dispatcher.registerVehicleStatusListener(keyId, object : VehicleStatusCallback {
            override fun onBleAuthStatusChange(bArr: ByteArray, i: Int) {}
            override fun onConnectionStateChange(bArr: ByteArray) {
                events.add("connected")
            }
            override fun onConsecutiveRkeConfirmation(bArr: ByteArray) {}
            override fun onCustomEvent(bArr: ByteArray, bArr2: ByteArray) {}
            override fun onExecutionStatus(bArr: ByteArray, i: Int, i2: Int, i3: Int) {
                events.add("executed $i $i2 $i3")
            }
            override fun onFunctionStatus(bArr: ByteArray, i: Int, i2: Int) {}
        }, callback<Void>())
        // The first request binds; the connection arrives through the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("ok", next())
        dispatcher.startBluetoothPair(keyId, callback<Void>())
        assertEquals("ok", next())
        // Pairing makes the service report a connection state change for the key.
        assertEquals("connected", events.poll(5, TimeUnit.SECONDS))
        dispatcher.requestRkeAction(keyId, 1, 2, callback<Void>())
        assertEquals("ok", next())
        // The action's arguments 1 and 2 come back as the first two execution-status values, with
        // 0 as the third.
        assertEquals("executed 1 2 0", events.poll(5, TimeUnit.SECONDS))

        dispatcher.getKeyBleAuthStatus(byteArrayOf(9), callback<Int>())
        // Key id {9} was never added, so the service answers with error code 20100 and its own
        // message.
        assertEquals("error 20100 本地无相关钥匙信息", next())
    }

    @Test
    fun rebindsAfterDisconnectWithoutKeepingTheOldConnection() {
        val app = RuntimeEnvironment.getApplication()
        DigitalKeyServices.install(app)
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
        val keyId = byteArrayOf(1, 2, 3)
        TorderenDigitalKeyService.addKey(keyId, """{"vehicleModel":"M1"}""", "window")
        val dispatcher = ActionDispatcher.Holder.INSTANCE
        dispatcher.connection = DigitalKeyServiceClient(app, DigitalKeyServices.torderenIntent)
        dispatcher.startBluetoothPair(keyId, callback<Void>())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("ok", next())
        val bound = shadowOf(app).boundServiceConnections
        val count = bound.size
        // The wallet's service process dies; the next request binds again.
        bound.last().onServiceDisconnected(DigitalKeyServices.torderenIntent.component)
        dispatcher.startBluetoothPair(keyId, callback<Void>())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("ok", next())
        // An unchanged count shows the rebind did not keep the old connection alongside the new
        // one.
        assertEquals(count, shadowOf(app).boundServiceConnections.size)
    }
}
