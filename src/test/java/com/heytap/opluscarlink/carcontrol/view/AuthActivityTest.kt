/*
 * Checks with Robolectric that a car-maker app's auth request leads AuthActivity from a loading
 * wait to a panel naming the app. It also checks that confirming sends the app a code-1 result and
 * stores its car. The test seeds the rule's cloud server with company c1 and installs the app's
 * package with a label. It maps callback key 4242 to the CarApp stub and registers a connected
 * ControlAgent for the same company and package. It then builds the activity from the intent that
 * startAuthActivity queued. CarApp answers each inquiry by handing app-car to the c1 callback.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.heytap.opluscarlink.ICarCallback
import com.heytap.opluscarlink.OwnServices
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.carcontrol.export.ServiceCars
import com.heytap.opluscarlink.carcontrol.utils.CarControlUtils
import app.control.ControlAgent
import com.oplus.carlink.data.CloudServerRule
import com.oplus.carlink.data.control.ControlCallbackManager
import com.oplus.carlink.data.controlsdk.RemoteAgentsManager
import com.oplus.carlink.data.controlsdk.RemoteAgentsManagerKt
import com.oplus.carlink.domain.entity.control.CarInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/** The car of company c1's app. */
private fun appCar() = ServiceCars.car("app-car").apply { addProperty("companyId", "c1") }

@RunWith(RobolectricTestRunner::class)
class AuthActivityTest {
    @get:Rule
    val cloud = CloudServerRule()

    /** The car maker's app: answers the car-info inquiry with its car, keeps the results it is sent. */
    private class CarApp : ICarCallback.Stub() {
        // Results can arrive off the test thread, so a copy-on-write list lets the final check
        // scan it while results are still being added.
        val results = CopyOnWriteArrayList<String>()
        override fun command(json: String?) {}
        override fun inquire(json: String?) {
            // The car is re-parsed from the same JSON the cloud holds, so the reported CarInfo
            // carries companyId c1 and the id app-car.
            val car = Gson().fromJson(appCar().toString(), CarInfo::class.java)
            ControlCallbackManager.instance.getOrCreateCallback("c1").onCarInfoList(listOf(car))
        }
        override fun inquireSync(json: String?): Bundle = Bundle()
        override fun result(json: String?) { results += json!! }
    }

    /** V6: a car app's auth request opens the panel naming the app; confirming authorises it and stores its car. */
    @Test
    fun confirmingAuthorisesTheCarAppAndStoresItsCar() {
        val context = cloud.context as android.app.Application
        OwnServices.install(context)
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.carapp"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.carapp"; nonLocalizedLabel = "Alpha App" }
        })
        cloud.server.companies += JsonObject().apply {
            addProperty("companyId", "c1")
            addProperty("companyName", "Alpha Motors")
            addProperty("controlType", "app")
            addProperty("grantType", "app")
            addProperty("thirdpartyPkg", "com.example.carapp")
        }
        // the cloud's config of the app car's model
        cloud.server.cars["cloud-app-car"] = appCar()
        val carApp = CarApp()
        // The fifth argument, 4242, is the key the stub is filed under on the next line, written
        // there as a string.
        val agent = ControlAgent("Alpha", "com.example.carapp", "c1", 0, 4242, 1L).apply { connected = true }
        RemoteAgentsManager.getInstance().callbacks["4242"] = carApp
        RemoteAgentsManagerKt().registerAgent(agent)

        CarControlUtils.startAuthActivity(context, agent)
        val intent = shadowOf(context).nextStartedActivity
        val activity = Robolectric.buildActivity(AuthActivity::class.java, intent).setup().get()
        // The loading dialog stays up at least a second (the clock moves) before the panel shows.
        assertTrue(ServiceCars.await { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); activity.confirmButton != null })
        // The name comes from the package label, not from the company name Alpha Motors.
        assertEquals("Alpha App", activity.panelDialog!!.findViewById<android.widget.TextView>(com.heytap.opluscarlink.R.id.targetAppName)!!.text)

        activity.confirmButton!!.performClick()
        ServiceCars.await { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertTrue(carApp.results.any { it.contains("\"code\":1") })
        assertEquals("name of app-car", CarStateManager.instance.getCarInfoById("app-car", null)?.name)
    }
}
