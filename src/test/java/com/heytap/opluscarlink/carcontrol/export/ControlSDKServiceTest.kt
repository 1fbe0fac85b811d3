/*
 * Drives the SDK binder end to end against the fake cloud of CloudServerRule. A car is seeded in
 * the cloud and added through the exported service's add_car_info_to_db call, then the SDK service
 * is built with the SDK action intent and its binder is wrapped as ICarControlCenterClient. Each
 * task goes through request, which turns the callback-style binder call into a blocking one by
 * queueing the reply and pumping the main looper with ServiceCars.await. The checks read codes and
 * JSON data from the reply bundles, and the lock command is confirmed by reading the instruction's
 * value back from the fake cloud's status map.
 */
package com.heytap.opluscarlink.carcontrol.export

import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import com.google.gson.JsonParser
import com.oplus.carlink.ICallable
import com.oplus.carlink.ICallback
import com.oplus.carlink.ICarControlCenterClient
import com.oplus.carlink.data.CloudServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ControlSDKServiceTest {
    @get:Rule
    val cloud = CloudServerRule()

    /**
     * Set inside the test before the first request; calling request earlier throws because the
     * lateinit property is still unset.
     */
    private lateinit var sdk: ICarControlCenterClient

    private fun request(method: String, params: Bundle = Bundle()): Bundle {
        // The callback can run on another thread or from a posted looper task, so replies go into
        // a thread-safe queue rather than a plain variable.
        val replies = LinkedBlockingQueue<Bundle>()
        sdk.request(method, params, object : ICallback.Stub() {
            override fun onResult(bundle: Bundle) {
                replies.add(bundle)
            }
        })
        var reply: Bundle? = null
        // await pumps the main looper and polls the queue until a reply lands; poll gives null
        // while the queue is empty, so the loop keeps going. If nothing arrives within await's
        // limit, reply stays null and the !! below fails the test.
        ServiceCars.await { reply = replies.poll(); reply != null }
        return reply!!
    }

    @Test
    fun theSdkTasksAnswerFromTheBoundCarsAndACarControlWaitsForTheCar() {
        ServiceCars.seed(cloud.server, "car-e2")
        // The car is bound as the app binds one (E1's add_car_info_to_db).
        val exported = Robolectric.buildService(ControlExportedService::class.java).create().get()
        ICallable.Stub.asInterface(exported.onBind(Intent()))
            .callMethod("add_car_info_to_db", null, bundleOf("car_info" to ServiceCars.car("car-e2").toString()))
        // The same intent goes to buildService and to onBind, so the binder is the one handed out
        // for this action.
        val intent = Intent("oplus.intent.action.carlink.SDK_EXPORTED_SERVICE")
        val service = Robolectric.buildService(ControlSDKService::class.java, intent).create().get()
        sdk = ICarControlCenterClient.Stub.asInterface(service.onBind(intent))

        assertEquals(0, request("get_service_status").getInt("code"))
        val list = request("get_car_list")
        assertEquals(0, list.getInt("code"))
        // data is a JSON array of car objects, and only their carId values are compared, so the
        // seeded car must be the single bound car.
        val cars = JsonParser.parseString(list.getString("data")).asJsonArray.map { it.asJsonObject.get("carId").asString }
        assertEquals(listOf("car-e2"), cars)
        // The answer comes back as the string "true" under data, not as a boolean extra.
        assertEquals("true", request("has_car_binding", bundleOf("company_id" to "company-1")).getString("data"))
        // A company the cloud does not know.
        assertEquals(20002, request("has_car_binding", bundleOf("company_id" to "company-9")).getInt("code"))

        val status = request("get_car_status", bundleOf("company_id" to "company-1", "car_id" to "car-e2"))
        assertEquals(0, status.getInt("code"))
        // The status data is JSON text; seed gave the car a LOCK-CAR instruction, so the text has
        // to name it.
        assertTrue(status.getString("data")!!.contains("LOCK-CAR"))
        val control = request("car_control", bundleOf(
            "company_id" to "company-1", "car_id" to "car-e2",
            "control_skill" to "lock-car", "control_action" to "close"
        ))
        assertEquals(0, control.getInt("code"))
        // seed set every instruction to OPEN. Reading CLOSE right after the reply therefore shows
        // that the cloud was changed before car_control answered.
        val lock = cloud.server.statuses["car-e2"]!!.getAsJsonArray("availableControlInstructions")
            .map { it.asJsonObject }.first { it.get("instruction").asString == "LOCK-CAR" }
        assertEquals("CLOSE", lock.get("instructionValue").asString)

        // A task name the service does not handle is answered with code 10006 in the reply bundle.
        assertEquals(10006, request("no_such_task").getInt("code"))
    }
}
