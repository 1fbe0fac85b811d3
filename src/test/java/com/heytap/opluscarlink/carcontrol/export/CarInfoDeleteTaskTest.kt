/*
 * Checks CarInfoDeleteTask against the app's Room database, and checks equality on CarInfo.
 * Running the task for a stored car rewrites its ssoid to the new value. Running it for a car that
 * is not in the table adds no row, so only c1 remains, with ssoid new. The second test shows that
 * indexOf finds a CarInfo with no company through equals on a freshly built instance.
 */
package com.heytap.opluscarlink.carcontrol.export

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase
import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.CarInfoDbBean
import com.oplus.carlink.domain.entity.control.CarInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CarInfoDeleteTaskTest {

    /**
     * Builds a CarInfo with company brand and ssoid old, which matches the row inserted in the
     * first test apart from carId.
     */
    private fun car(carId: String) = CarInfo("open", carId, "car $carId").apply {
        companyId = "brand"
        ssoid = "old"
        typeName = "type"
        image = ""
        powerType = "EV"
        controlType = "cloud"
    }

    @Test
    fun aStoredCarMovesToTheNewAccountAndAnAbsentOneIsNotCreated() {
        val db = CarLinkDatabase.getInstance(ApplicationProvider.getApplicationContext<Application>())
        db.carInfoDao().insertCarInfo(CarInfoDbBean().apply {
            carId = "c1"; companyId = "brand"; ssoid = "old"; name = "car c1"; typeName = "type"
            image = ""; powerType = "EV"; controlType = "cloud"; instructionList = emptyList()
        })

        CarInfoDeleteTask(db, car("c1"), "new", 0).run()
        CarInfoDeleteTask(db, car("c2"), "new", 0).run()

        val stored = db.carInfoDao().getCarInfoList()!!
        assertEquals(listOf("c1" to "new"), stored.map { it.carId to it.ssoid })
    }

    @Test
    fun aCarWithoutACompanyIsFoundInAList() {
        val cars = listOf(car("c1"), CarInfo("open", "c2", "car c2"))
        // Index 1 shows that equals matched a separately built object without a company, not the
        // same instance.
        assertEquals(1, cars.indexOf(CarInfo("open", "c2", "car c2")))
    }
}
