package com.oplus.carlink.data.interprocess

import android.os.Looper
import app.CarStatusUtils
import com.oplus.carlink.IInnerIpcCallback
import com.oplus.carlink.data.rke.DigitalKeyFrameworkManager
import com.oplus.cardigitalkey.CarDigitalKeyService
import com.oplus.cardigitalkey.DigitalKeyServices
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.solrafen.android.ccc.digitalkey.DigitalKeyClient

/** The inner IPC's digital-key commands, answered through the caller's callback. */
@RunWith(RobolectricTestRunner::class)
class InnerIpcProcessorsTest {
    private val results = CopyOnWriteArrayList<String>()
    private val ipcCallback = object : IInnerIpcCallback.Stub() {
        override fun result(key: String?, value: String?) {
            results.add("$key=$value")
        }
    }

    private fun waitFor(done: () -> Boolean) {
        var rounds = 0
        while (!done() && rounds++ < 400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        CarStatusUtils.applicationContext = app
        DigitalKeyClient.instance.set(null)
        DigitalKeyServices.install(app)
        CarDigitalKeyService.addKey("VIN1", "VIN1", "My car", 5)
    }

    @Test
    fun connectsTheCarThenReportsItsStatus() {
        val source = RkeIpcSource(DigitalKeyFrameworkManager())
        val connect = ConnectVehicleProcessor(source).apply { setCallback(ipcCallback) }
        val status = GetVehicleStatusProcessor(source).apply { setCallback(ipcCallback) }

        status.process("VIN1", "")
        waitFor { results.size == 1 }
        connect.process("connect_vehicle", "VIN1")
        waitFor { results.size == 2 }
        status.process("VIN1", "")
        waitFor { results.size == 3 }

        assertEquals(
            listOf(
                "get_vehicle_status=${CarDigitalKeyService.STATUS_DISCONNECTED}",
                "connect_vehicle={\"code\":2,\"msg\":\"\"}",
                "get_vehicle_status=${CarDigitalKeyService.STATUS_CONNECTED}",
            ),
            results
        )
    }
}
