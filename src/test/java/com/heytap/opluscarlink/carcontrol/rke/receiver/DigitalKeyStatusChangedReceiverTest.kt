package com.heytap.opluscarlink.carcontrol.rke.receiver

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase
import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.RkeInstructionDbBean
import com.oplus.carlink.data.CloudServerRule
import com.oplus.carlink.domain.entity.control.CarInfo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DigitalKeyStatusChangedReceiverTest {
    /** A signed-in user: the car list is read from the database only then. */
    @get:Rule
    val cloud = CloudServerRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val dao by lazy { CarLinkDatabase.getInstance(app).rkeInstructionDao() }

    @Before
    fun keyCarWithAnInstruction() {
        CarStateManager.getInstance().initManager()
        val car = CarInfo("open-1", "key-1", "Key car").apply {
            controlType = "bluetooth"
            companyId = "1"
            powerType = "0"
            typeName = "Key car"
            image = ""
            isCurrentCar = true
        }
        runBlocking { CarStateManager.getInstance().addCarInfoToDb(car) }
        dao.insertInstruction(RkeInstructionDbBean().apply {
            carId = "key-1"
            protocol = "rke"
            carControlSkillConfInstruction = "lock"
            skillConfStyle = "SWITCH"
            functionId = "1"
        })
    }

    private fun send(status: Int) {
        app.sendBroadcast(
            Intent("org.solrafen.android.digitalkey.action.DIGITAL_KEY_STATUS_CHANGED")
                .setPackage(app.packageName)
                .putExtra("org.solrafen.android.digitalkey.extra.DIGITAL_KEY_ID", "key-1")
                .putExtra("org.solrafen.android.digitalkey.extra.DIGITAL_KEY_STATUS", status)
        )
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** B4: the framework reporting status 16 for a key unbinds its car (its key data goes too). */
    @Test
    fun status16UnbindsTheKeyCar() {
        send(16)
        val end = System.currentTimeMillis() + 5000
        while (!dao.getInstructionByCarId("key-1").isNullOrEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50)
        }
        assertTrue(dao.getInstructionByCarId("key-1").isNullOrEmpty())
    }

    /** Any other status leaves the car bound. */
    @Test
    fun otherStatusKeepsTheCar() {
        send(1)
        Thread.sleep(300)
        assertEquals(1, dao.getInstructionByCarId("key-1")?.size)
    }
}
