/*
 * Drives the voice assistant's two entry points against the fake cloud from CloudServerRule. The
 * test installs the assistant's host package and seeds car-e3 in the cloud. It adds and refreshes
 * the car through ControlExportedService until CarStateManager holds its cached status. A LOCK-CAR
 * CLOSE command through BreenoHelperProvider's execute_command must return biz code 0 and change
 * the cloud car's instruction value. A WINDOW OPEN command through BreenoControlService must come
 * back as JSON with code 1014.
 */
package com.heytap.opluscarlink.carcontrol.breeno

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Binder
import androidx.core.os.bundleOf
import com.google.gson.JsonParser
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
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BreenoControlTest {
    @get:Rule
    val cloud = CloudServerRule()

    @Test
    fun theAssistantLocksTheCurrentCarAndIsToldOfACommandTheCarLacks() {
        // The voice assistant's host app is on the phone.
        shadowOf(cloud.context.packageManager).installPackage(PackageInfo().apply { packageName = "com.coloros.assistantscreen" })
        // Puts car-e3 on the fake cloud, so the add and refresh below can find it.
        ServiceCars.seed(cloud.server, "car-e3")
        val exported = ICallable.Stub.asInterface(
            Robolectric.buildService(ControlExportedService::class.java).create().get().onBind(Intent())
        )
        exported.callMethod("add_car_info_to_db", null, bundleOf("car_info" to ServiceCars.car("car-e3", true).toString()))
        exported.callMethod("update_car_status", null, bundleOf("car_id" to "car-e3"))
        // The refresh completes asynchronously, so the cache is polled until it holds car-e3.
        assertTrue(ServiceCars.await { CarStateManager.getInstance().getCarStatusCached("car-e3") != null })

        val command = """{"carId":"car-e3","commandCode":[{"commandKey":"LOCK-CAR","commandValue":"CLOSE"}]}"""
        val reply = cloud.context.contentResolver.call(
            Uri.parse("content://com.heytap.opluscarlink.carcontrol.breeno.BreenoHelperProvider"),
            "execute_command", null, bundleOf("command" to command)
        )!!
        assertEquals(0, reply.getInt("apiproxy_biz_code"))
        // Reads the cloud's stored status for car-e3 and picks its LOCK-CAR entry; first throws if
        // there is no such entry.
        val lock = cloud.server.statuses["car-e3"]!!.getAsJsonArray("availableControlInstructions")
            .map { it.asJsonObject }.first { it.get("instruction").asString == "LOCK-CAR" }
        assertEquals("CLOSE", lock.get("instructionValue").asString)

        // The service is built with an explicit component intent and bound with the same intent.
        val intent = Intent().setClassName(cloud.context, BreenoControlService::class.java.name)
        val service = ICallable.Stub.asInterface(
            Robolectric.buildService(BreenoControlService::class.java, intent).create().get().onBind(intent)
        )
        val window = """{"carId":"car-e3","commandCode":[{"commandKey":"WINDOW","commandValue":"OPEN"}]}"""
        val answer = service.callMethod("breeno_control", "control",
            bundleOf("extra_control" to window, "extra_binder" to Binder()))!!.getString("result_control")
        // The answer is a JSON object, and its code is read as a string, so a numeric 1014 in the
        // JSON matches as well.
        assertEquals("1014", JsonParser.parseString(answer).asJsonObject.get("code").asString)
    }
}
