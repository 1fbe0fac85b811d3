package com.oplus.carlink.miniapp.view

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.carcontrol.export.ControlExportedService
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.oplus.carlink.domain.entity.control.CarInfo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MiniHomeActivityTest {

    /** M1: the mini home reads the current car through the app's control service and shows its name. */
    @Test
    fun homeShowsTheCurrentCar() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        MultiProcessSpManager.getInstance().setUserStatementStatus(app, true)
        val intent = Intent().setClassName(app.packageName, ControlExportedService::class.java.name)
        val service = Robolectric.setupService(ControlExportedService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(app, ControlExportedService::class.java), service.onBind(intent)
        )
        CarStateManager.getInstance().initManager()
        val car = CarInfo("open-1", "car-1", "My car").apply {
            isCurrentCar = true
            powerType = "2"
            controlType = "local"
            companyId = "100000"
        }
        runBlocking { CarStateManager.getInstance().addCarInfoToDb(car) }

        val activity = Robolectric.buildActivity(MiniHomeActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 10000
        while (activity.binding.titleTv.text.toString() != "My car" && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(20)
        }

        assertEquals("My car", activity.binding.titleTv.text.toString())
        assertEquals("car-1", activity.binding.model?.title?.get())
    }
}
