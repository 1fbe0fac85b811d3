/*
 * Checks how the digital-key status broadcast treats a bound key car. The @Before step installs
 * DigitalKeyServices, seeds a bluetooth car in the fake cloud, and stores the car in the app
 * database for the signed-in account with one RKE instruction. It then starts CarStateManager and
 * waits until the manager knows the car. Each test sends the status broadcast to the app's own
 * package and idles the main looper. Status 16 must remove the instruction rows, the cloud binding
 * and the stored car, while status 1 must leave them in place.
 */
package com.heytap.opluscarlink.carcontrol.rke.receiver

import android.content.Intent
import android.os.Looper
import com.google.gson.JsonObject
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase
import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.CarInfoDbBean
import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.RkeInstructionDbBean
import com.oplus.cardigitalkey.DigitalKeyServices
import com.oplus.carlink.data.CloudServerRule
import com.oplus.carlink.data.account.AccountManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DigitalKeyStatusChangedReceiverTest {

    @get:Rule
    val cloud = CloudServerRule()
    private val app get() = cloud.context
    /**
     * Lazy, so the database is opened with the rule's context only on first use, after the rule
     * has set that context up.
     */
    private val db by lazy { CarLinkDatabase.getInstance(app) }

    /** A signed-in user's digital-key car, bound in the cloud and stored with one key instruction. */
    @Before
    fun keyCarWithAnInstruction() {
        DigitalKeyServices.install(app as android.app.Application)
        cloud.server.cars["key-1"] = JsonObject().apply {
            addProperty("carId", "key-1")
            addProperty("companyId", "100000")
            addProperty("controlType", "bluetooth")
        }
        db.carInfoDao().insertCarInfo(CarInfoDbBean().apply {
            // The stored car's ssoid is taken from the current account, which ties the car to this
            // user; runBlocking waits for the suspending lookup.
            carId = "key-1"; companyId = "100000"; ssoid = runBlocking { AccountManager.getInstance().getSsoid() }
            name = "Key car"; typeCode = "T1"; typeName = "type"; image = ""; powerType = "2"; controlType = "bluetooth"
            isCurrentCar = true; instructionList = emptyList()
        })
        db.rkeInstructionDao().insertInstruction(RkeInstructionDbBean().apply {
            carId = "key-1"
            protocol = "rke"
            carControlSkillConfInstruction = "lock"
            skillConfStyle = "SWITCH"
            functionId = "1"
        })
        // The wait that follows keeps the tests from sending broadcasts before CarStateManager has
        // the car.
        CarStateManager.getInstance().initManager()
        waitFor { CarStateManager.getInstance().getCarInfoById("key-1") != null }
    }

    /**
     * Unlike ServiceCars.await, this returns nothing and simply stops at the 10 s deadline, so
     * callers assert afterwards.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /**
     * setPackage limits the broadcast to this app's receivers, and the idle below lets the main
     * looper deliver it.
     */
    private fun send(status: Int) {
        app.sendBroadcast(
            Intent("org.solrafen.android.digitalkey.action.DIGITAL_KEY_STATUS_CHANGED")
                .setPackage(app.packageName)
                .putExtra("org.solrafen.android.digitalkey.extra.DIGITAL_KEY_ID", "key-1")
                .putExtra("org.solrafen.android.digitalkey.extra.DIGITAL_KEY_STATUS", status)
        )
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** B4: the framework reporting status 16 for a key unbinds its car: key data, cloud binding and stored car go. */
    @Test
    fun status16UnbindsTheKeyCar() {
        send(16)
        // Waits for both the instructions and the stored car to be gone, since the removal
        // finishes after the broadcast is handled. The asserts below also check the cloud binding.
        waitFor {
            db.rkeInstructionDao().getInstructionByCarId("key-1").isNullOrEmpty() &&
                db.carInfoDao().getCarInfoList().orEmpty().none { it.carId == "key-1" }
        }
        assertTrue(db.rkeInstructionDao().getInstructionByCarId("key-1").isNullOrEmpty())
        assertFalse(cloud.server.cars.containsKey("key-1"))
        assertTrue(db.carInfoDao().getCarInfoList().orEmpty().none { it.carId == "key-1" })
    }

    /** Any other status leaves the car bound. */
    @Test
    fun otherStatusKeepsTheCar() {
        send(1)
        // Nothing should change, so there is no condition to poll. The fixed pause gives any
        // removal that wrongly started time to show.
        Thread.sleep(300)
        // The single instruction stored in @Before is still there.
        assertEquals(1, db.rkeInstructionDao().getInstructionByCarId("key-1")?.size)
        assertTrue(cloud.server.cars.containsKey("key-1"))
    }
}
