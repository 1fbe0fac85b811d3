package com.heytap.opluscarlink.carcontrol.export

import android.os.Bundle
import androidx.core.os.bundleOf
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.oplus.carlink.ICallable
import com.oplus.carlink.data.cloud.CarCloudServer
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.CopyOnWriteArrayList

/** A cloud car of company-1 that the services' tests bind: it locks (LOCK-CAR) and takes addresses. */
object ServiceCars {
    fun car(carId: String, current: Boolean = false): JsonObject = JsonObject().apply {
        addProperty("carId", carId)
        addProperty("companyId", "company-1")
        addProperty("controlType", "cloud")
        addProperty("feature", 3)
        addProperty("isCurrentCar", current)
        for (key in listOf("name", "typeName", "typeCode", "image", "powerType")) addProperty(key, "$key of $carId")
        add("instructionList", JsonArray().apply {
            for (name in listOf("LOCK-CAR", "SEND-ADDRESS", "AC-TEMP")) add(JsonObject().apply {
                addProperty("instruction", name)
                addProperty("name", name)
                addProperty("style", "click")
            })
        })
        add("torderenSkillInfoList", JsonArray())
    }

    /** The car in the cloud, with its company and a status that offers its instructions. */
    fun seed(server: CarCloudServer, carId: String) {
        // No my-devices app here: its bind fails as on a phone without it (the cars' fusion data reaches DeviceCenterManager).
        org.robolectric.Shadows.shadowOf(androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>())
            .declareActionUnbindable("com.heytap.mydevices.ProviderMonitor")
        server.cars[carId] = car(carId)
        if (server.companies.none { it.get("companyId").asString == "company-1" }) {
            server.companies += JsonObject().apply {
                addProperty("companyId", "company-1")
                addProperty("companyName", "Alpha Motors")
                addProperty("grantType", "app")
                addProperty("controlType", "cloud")
                addProperty("companyImg", "")
            }
        }
        server.statuses[carId] = JsonObject().apply {
            addProperty("carId", carId)
            add("availableControlInstructions", JsonArray().apply {
                for (name in listOf("LOCK-CAR", "SEND-ADDRESS", "AC-TEMP")) add(JsonObject().apply {
                    addProperty("carId", carId)
                    addProperty("instruction", name)
                    addProperty("instructionValue", "OPEN")
                    addProperty("status", 1)
                })
            })
        }
    }

    /** A client of ControlExportedService: keeps the events the service pushes to it. */
    class Client : ICallable.Stub() {
        val events = CopyOnWriteArrayList<Pair<String, Bundle?>>()
        override fun callMethod(method: String?, id: String?, params: Bundle?): Bundle? {
            events += method!! to params
            return null
        }
        fun initBundle(): Bundle = bundleOf("callback" to asBinder(), "version" to 1)
    }

    /** Runs the main looper until [done] holds (at most ~20 s). */
    fun await(done: () -> Boolean): Boolean {
        repeat(400) {
            if (done()) return true
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        return done()
    }
}

/** The cloud car's state of [instruction] ("OPEN" / "CLOSE"), as the last command left it. */
fun CarCloudServer.instructionValue(carId: String, instruction: String): String? =
    statuses[carId]?.getAsJsonArray("availableControlInstructions")?.map { it.asJsonObject }
        ?.firstOrNull { it.get("instruction").asString == instruction }?.get("instructionValue")?.asString

/** Binds ControlExportedService and adds [carId] (seeded in the cloud) as the app's current car. */
fun bindCar(server: CarCloudServer, carId: String): ICallable {
    ServiceCars.seed(server, carId)
    val exported = ICallable.Stub.asInterface(
        org.robolectric.Robolectric.buildService(ControlExportedService::class.java).create().get()
            .onBind(android.content.Intent())
    )
    exported.callMethod("add_car_info_to_db", null, bundleOf("car_info" to ServiceCars.car(carId, true).toString()))
    return exported
}
