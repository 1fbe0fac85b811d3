/*
 * Sends a control instruction to a car maker's app along the app-control path and checks both
 * directions. A company is saved naming the app's package, the app's binder callback is registered
 * under the agent's id, and the agent is registered as connected. sendInstruction then reaches the
 * app as a synchronous inquiry, and the app's answer gives the task id. The result comes back
 * separately, through the company's control callback, to the message listener.
 */
package com.oplus.carlink.data.control

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import app.CarStatusUtils
import app.control.ControlAgent
import com.google.gson.Gson
import com.heytap.opluscarlink.ICarCallback
import com.oplus.carlink.data.companyinfo.CarAppChecker
import com.oplus.carlink.data.companyinfo.CompanyInfoRepositoryFactory
import com.oplus.carlink.data.controlsdk.RemoteAgentsManager
import com.oplus.carlink.data.controlsdk.RemoteAgentsManagerKt
import com.oplus.carlink.domain.entity.control.CompanyInfo
import com.oplus.carlink.domain.entity.control.ControlInstruction
import com.oplus.carlink.domain.entity.control.ControlMessage
import com.oplus.carlink.domain.entity.control.Inquiry
import com.oplus.carlink.domain.entity.control.InquiryType
import com.oplus.carlink.domain.entity.request.DataRequestType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppControlTest {

    /** The car-maker app's side of ICarCallback: answers a synchronous inquiry with a task. */
    private class CarApp : ICarCallback.Stub() {
        val inquiries = mutableListOf<String>()
        override fun command(json: String?) {}
        override fun inquire(json: String?) {}
        override fun inquireSync(json: String?): Bundle {
            inquiries += json!!
            return Bundle().apply {
                putString("keyTaskId", "task-1")
                putLong("keyTaskTimeout", 15L)
            }
        }
        override fun result(json: String?) {}
    }

    @Test
    fun aControlCommandGoesToTheCarAppAndItsResultComesBack() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        CarStatusUtils.applicationContext = context
        // Installed so the package manager knows the package that the company saved below names as
        // its third-party app.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.carapp" })
        runBlocking {
            CompanyInfoRepositoryFactory.createRepository(DataRequestType.DATABASE)!!
                .saveCompanies(listOf(CompanyInfo("c1", "Alpha Motors", thirdpartyPkg = "com.example.carapp")))
        }
        val carApp = CarApp()
        // connected is set by hand, because no real binding takes place.
        val agent = ControlAgent("Alpha", "com.example.carapp", "c1", 0, 4242, 1L).apply { connected = true }
        // The key "4242" is the agent's fifth constructor argument written as text.
        RemoteAgentsManager.getInstance().callbacks["4242"] = carApp
        RemoteAgentsManagerKt().registerAgent(agent)
        val control = AppControl(CarControlSdk("c1", SdkRepositoryCache.getRepository("c1")), CarAppChecker(null), "c1")
        val messages = mutableListOf<ControlMessage>()
        control.setMessageListener { messages += it }

        val task = runBlocking { control.sendInstruction(ControlInstruction("car1", "lock", "OPEN"), null) }

        assertEquals("task-1", task?.taskId)
        val inquiry = Gson().fromJson(carApp.inquiries.single(), Inquiry::class.java)
        assertEquals(InquiryType.INQUIRY_CAR_INSTRUCTION, inquiry.type)
        // The instruction's "OPEN" value reaches the app as status 1.
        assertEquals(1, Gson().fromJson(inquiry.params, ControlInstruction::class.java).status)
        // The app's answer arrives through the agent's event listener.
        val result = ControlMessage(1, "", "done")
        // The app's answer is fed straight into the callback for company "c1", in the way the
        // agent's event listener would deliver it.
        ControlCallbackManager.instance.getOrCreateCallback("c1").onControlMessage(result)
        assertEquals(listOf(result), messages)
    }
}
