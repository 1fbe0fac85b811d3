/*
 * Checks that creating CarControlService starts CarStateManager, which then loads company data
 * from the fake cloud seeded with car-e4. It also checks that destroying the service leaves
 * VerifyManager's verification map empty. The company lookup happens in the background, so it is
 * polled with ServiceCars.await.
 */
package com.heytap.opluscarlink.carcontrol.core

import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.carcontrol.export.ServiceCars
import com.heytap.opluscarlink.carcontrol.export.VerifyManager
import com.oplus.carlink.data.CloudServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CarControlServiceTest {
    @get:Rule
    val cloud = CloudServerRule()

    @Test
    fun startingTheServiceStartsTheCarStateManagerOnTheCloudsCompanies() {
        ServiceCars.seed(cloud.server, "car-e4")
        val controller = Robolectric.buildService(CarControlService::class.java).create()

        assertTrue(ServiceCars.await { CarStateManager.getInstance().getCompanyInfo("company-1") != null })
        assertEquals("Alpha Motors", CarStateManager.getInstance().getCompanyInfo("company-1")!!.companyName)
        controller.destroy()
        assertTrue(VerifyManager.instance.verifyDataMap.isEmpty())
    }
}
