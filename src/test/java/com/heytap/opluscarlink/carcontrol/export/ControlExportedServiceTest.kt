/*
 * Walks a client through ControlExportedService's callMethod API against the fake cloud from
 * CloudServerRule. bind builds the service with the CAR_CONTROL_SERVICE action and wraps its
 * binder in-process. The init call registers a ServiceCars.Client, which collects the events the
 * service pushes back. The single test depends on its order: add car-e1, read it, control it,
 * refresh and read its status, save and read a sort, then unbind the car and a company. Sorting
 * against stale skills and RKE activation come last, and background results are polled with
 * ServiceCars.await.
 */
package com.heytap.opluscarlink.carcontrol.export

import android.content.Intent
import androidx.core.os.bundleOf
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.oplus.cardigitalkey.DigitalKeyServices
import com.oplus.carlink.ICallable
import com.oplus.carlink.data.CloudServerRule
import com.oplus.carlink.domain.entity.control.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CompletableFuture

@RunWith(RobolectricTestRunner::class)
class ControlExportedServiceTest {
    @get:Rule
    val cloud = CloudServerRule()

    private fun bind(): ICallable {
        val intent = Intent("oplus.intent.action.carlink.CAR_CONTROL_SERVICE")
        // The same intent builds the service and binds it, so onBind sees the CAR_CONTROL_SERVICE
        // action.
        val service = Robolectric.buildService(ControlExportedService::class.java, intent).create().get()
        return ICallable.Stub.asInterface(service.onBind(intent))
    }

    @Test
    fun aClientAddsACarControlsItAndHearsTheResultThenUnbindsIt() {
        ServiceCars.seed(cloud.server, "car-e1")
        val service = bind()
        val client = ServiceCars.Client()
        // The client is registered before any car call, so events raised by later calls can reach
        // client.events.
        service.callMethod("init", null, client.initBundle())

        val added = service.callMethod("add_car_info_to_db", null,
            bundleOf("car_info" to ServiceCars.car("car-e1").toString()))
        // Code 0 means success here; the unknown method further down returns -1.
        assertEquals(0, added!!.getInt("code"))
        val info = service.callMethod("get_car_info", null, bundleOf("car_id" to "car-e1"))!!
        // single fails unless exactly one car comes back for this id.
        val car = JsonParser.parseString(info.getStringArrayList("car_info_list")!!.single()).asJsonObject
        assertEquals("name of car-e1", car.get("name").asString)
        // The car joins the fusion data (D4), which the client hears of.
        assertTrue(ServiceCars.await {
            client.events.any { it.first == "CarFusionDataManager.notifyCarFusionDataChange" && it.second!!.getString("carFusionData")!!.contains("car-e1") }
        })
        // The added car is the current one: the default look-up finds it.
        assertEquals(1, service.callMethod("get_car_info", null, bundleOf())!!.getStringArrayList("car_info_list")!!.size)

        val command = """{"carId":"car-e1","commandCode":[{"commandKey":"LOCK-CAR","commandValue":"CLOSE"}]}"""
        // Code 0 here only says the command was accepted; its outcome arrives later as a
        // notify_control_result event.
        val sent = service.callMethod("control", null, bundleOf("control_command" to command, "source" to "sdk"))
        assertEquals(0, sent!!.getInt("code"))
        assertTrue(ServiceCars.await { client.events.any { it.first == "notify_control_result" } })
        val result = client.events.first { it.first == "notify_control_result" }.second!!
        assertEquals("car-e1", result.getString("car_id"))
        // The event content is a serialized Response, and its code 0 is the outcome of the
        // control.
        assertEquals(0, Gson().fromJson(result.getString("content"), Response::class.java).code.toInt())
        // The cloud car now carries the command.
        val lock = cloud.server.statuses["car-e1"]!!.getAsJsonArray("availableControlInstructions")
            .map { it.asJsonObject }.first { it.get("instruction").asString == "LOCK-CAR" }
        assertEquals("CLOSE", lock.get("instructionValue").asString)

        // A status refresh reaches the client too.
        assertEquals(0, service.callMethod("update_car_status", null, bundleOf("car_id" to "car-e1"))!!.getInt("code"))
        assertTrue(ServiceCars.await {
            client.events.any { it.first == "notify_car_status" && it.second!!.getString("content")!!.contains("LOCK-CAR") }
        })
        // The refreshed status can also be read back on demand.
        val status = service.callMethod("get_car_status", null, bundleOf("car_id" to "car-e1"))!!.getString("content")!!
        assertTrue(status, status.contains("LOCK-CAR"))

        // The sort list is stored as a JSON array string and is expected back unchanged.
        service.callMethod("update_cache_sort", null,
            bundleOf("car_id" to "car-e1", "sort_list" to """["LOCK-CAR","SEND-ADDRESS"]"""))
        assertEquals("""["LOCK-CAR","SEND-ADDRESS"]""",
            service.callMethod("get_cache_sort", null, bundleOf("car_id" to "car-e1"))!!.getString("content"))

        assertEquals(0, service.callMethod("unbind_car", null, bundleOf("car_id" to "car-e1"))!!.getInt("code"))
        // Unbinding finishes asynchronously; get_car_info returns null once the car is gone.
        assertTrue(ServiceCars.await { service.callMethod("get_car_info", null, bundleOf("car_id" to "car-e1")) == null })
        assertFalse(cloud.server.cars.containsKey("car-e1"))
        // Unbinding the company takes its cars off the cloud and out of the app.
        ServiceCars.seed(cloud.server, "car-e1b")
        service.callMethod("add_car_info_to_db", null, bundleOf("car_info" to ServiceCars.car("car-e1b").toString()))
        assertEquals(0, service.callMethod("unbind_car_by_company_id", null, bundleOf("company_id" to "company-1"))!!.getInt("code"))
        // car_id all asks for every car, so null means none is left after the company unbind.
        assertTrue(ServiceCars.await { service.callMethod("get_car_info", null, bundleOf("car_id" to "all")) == null })
        assertFalse(cloud.server.cars.containsKey("car-e1b"))
        // A method the service does not know.
        assertEquals(-1, service.callMethod("no_such_method", null, bundleOf())!!.getInt("code"))

        // A saved sort that still names skills the car no longer offers sorts the car all the same.
        ServiceCars.seed(cloud.server, "car-e3")
        // The sort is saved before the car is added, and it names WINDOW and SEAT, which car-e3
        // does not offer.
        service.callMethod("update_cache_sort", null,
            bundleOf("car_id" to "car-e3", "sort_list" to """["AC-TEMP","WINDOW","SEAT","LOCK-CAR"]"""))
        service.callMethod("add_car_info_to_db", null, bundleOf("car_info" to ServiceCars.car("car-e3").toString()))
        val sorted = service.callMethod("get_car_info", null, bundleOf("car_id" to "car-e3"))!!
        // Traced: the saved order AC-TEMP, WINDOW, SEAT, LOCK-CAR drops the absent WINDOW and
        // SEAT, leaving AC-TEMP then LOCK-CAR; SEND-ADDRESS, which the sort does not name, comes
        // last.
        assertEquals(listOf("AC-TEMP", "LOCK-CAR", "SEND-ADDRESS"),
            JsonParser.parseString(sorted.getStringArrayList("car_info_list")!!.single()).asJsonObject
                .getAsJsonArray("instructionList").map { it.asJsonObject.get("instruction").asString })

        // An RKE car's activation answers its outcome: the wallet's key activates its cloud car, a key it lacks fails.
        DigitalKeyServices.installWithKey(cloud.context as android.app.Application)
        ServiceCars.seed(cloud.server, "VIN1")
        // the framework's answers come on the main thread, so the client calls from another one
        fun activate(keyId: String) = CompletableFuture.supplyAsync {
            service.callMethod("update_rke_car_info", null, bundleOf("car_id" to keyId, "type" to "VALUE_ACTIVATE_RKE_CAR_INFO"))!!.getInt("code")
        }.also { answer -> ServiceCars.await { answer.isDone } }.get()
        // A key id with no wallet key yields -1, while VIN1, which is seeded in the cloud, yields
        // 0.
        assertEquals(-1, activate("no-such-key"))
        assertEquals(0, activate("VIN1"))
    }
}
