/*
 * Runs cloud control against a local car cloud server. Before each test the server starts,
 * CloudBaseUrl and the public-key property are pointed at it, and a user signs in; all of this is
 * undone afterwards. send builds a CloudControl the way the app does, sends a door-open
 * instruction and waits for the polled result message, pumping the main looper between waits. The
 * cases cover a bound car, a second command after a cancel, an unbound car, and a missing public
 * key that must stop the request before it reaches the server.
 */
package com.oplus.carlink.data.control

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.CarStatusUtils
import app.remote.api.CarApi
import com.oplus.carlink.data.request.RequestBeanProvider
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import com.google.gson.JsonObject
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.data.cloud.CarCloudServer
import com.oplus.carlink.data.request.CloudBaseUrl
import com.oplus.carlink.domain.entity.control.ControlInstruction
import com.oplus.carlink.domain.entity.control.ControlMessage
import com.oplus.carlink.domain.utils.FileNameHelper
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CloudControlTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own server.
     */
    private val server = CarCloudServer()

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        CarStatusUtils.applicationContext = context
        System.setProperty(CloudBaseUrl.PROPERTY, server.start())
        System.setProperty(FileNameHelper.PUBLIC_KEY_PROPERTY, server.publicKey)
        runBlocking { AccountManager.instance.login() }
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty(CloudBaseUrl.PROPERTY)
        System.clearProperty(FileNameHelper.PUBLIC_KEY_PROPERTY)
    }


    private fun newControl(): CloudControl {
        // Built as ControlFactory builds its CLOUD control.
        val context = CarStatusUtils.applicationContext
        val provider = RequestBeanProvider(RequestBeanProvider.RequestBeanFactory.createRequestBean(context)!!)
        provider.setCompanyId("company-1")
        val api = Retrofit.Builder().baseUrl(CloudBaseUrl.resolve("https://vehicle-api.example/"))
            .addConverterFactory(GsonConverterFactory.create()).build().create(CarApi::class.java)
        return CloudControl(context, api, provider)
    }

    /**
     * By default each call builds a fresh control; passing one in lets a test reuse it across
     * several sends.
     */
    private fun send(carId: String, control: CloudControl = newControl()): ControlMessage {
        val latch = CountDownLatch(1)
        var message: ControlMessage? = null
        control.setMessageListener { message = it; latch.countDown() }
        val task = runBlocking { control.sendInstruction(ControlInstruction(carId, "door", "OPEN"), null) }
        assertNotNull(task)
        // The result is polled a second after the command went out.
        for (i in 0 until 100) {
            if (latch.await(100, TimeUnit.MILLISECONDS)) break
            ShadowLooper.idleMainLooper()
        }
        return message!!
    }

    @Test
    fun controlGoesToTheCloudAndItsResultComesBack() {
        server.cars["car-1"] = JsonObject().apply { addProperty("carId", "car-1") }

        val message = send("car-1")

        // A bound car gives message code 1 with data code 0, and the server has recorded status 1
        // for the door instruction.
        assertEquals(1, message.code)
        assertEquals(0, (message.data as ControlMessage.ControlData).code)
        val door = server.statuses["car-1"]!!.getAsJsonArray("availableControlInstructions")[0].asJsonObject
        assertEquals(1, door.get("status").asInt)
    }

    @Test
    fun controlAfterACancelledOneStillGetsItsResult() {
        server.cars["car-1"] = JsonObject().apply { addProperty("carId", "car-1") }
        val control = newControl()
        send("car-1", control)
        // The control state is changed between the two sends; the second send must still get its
        // result.
        control.setControlState(1)

        val message = send("car-1", control)

        assertEquals(1, message.code)
    }

    @Test
    fun controlOfAnUnboundCarFails() {
        val message = send("car-9")

        // A car the server does not hold gives message code 2, with 2012 as the data code.
        assertEquals(2, message.code)
        assertEquals(2012, (message.data as ControlMessage.ControlData).code)
    }

    @Test
    fun withoutTheCloudsPublicKeyNoControlGoesOut() {
        server.cars["car-1"] = JsonObject().apply { addProperty("carId", "car-1") }
        // Cleared after setUp set it, so the control is built without a public key.
        System.clearProperty(FileNameHelper.PUBLIC_KEY_PROPERTY)

        val sent = runCatching { runBlocking { newControl().sendInstruction(ControlInstruction("car-1", "door", "OPEN"), null) } }

        assertTrue(sent.isFailure)
        // The server recorded no request, so the failure happened before anything was sent.
        assertTrue(server.requests.isEmpty())
    }
}
