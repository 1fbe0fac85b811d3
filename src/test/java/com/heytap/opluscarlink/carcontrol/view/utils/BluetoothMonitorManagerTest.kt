package com.heytap.opluscarlink.carcontrol.view.utils

import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.heytap.opluscarlink.carcontrol.export.ControlExportedService
import com.heytap.opluscarlink.carcontrol.export.ServiceCars
import com.heytap.opluscarlink.carcontrol.view.ControlRouterActivity
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.CarControlDetailActivity
import com.oplus.cardigitalkey.DigitalKeyServices
import com.oplus.carlink.ICallable
import com.oplus.carlink.data.CloudServerRule
import com.oplus.carlink.miniapp.viewmodel.BluetoothPairViewModel
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class BluetoothMonitorManagerTest {

    @get:Rule
    val cloud = CloudServerRule()

    /** Runs the main looper, its clock moving (frames come with it), until [done] holds (at most ~20 s). */
    private fun await(done: () -> Boolean) = ServiceCars.await { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }

    /**
     * B9: the detail page of an RKE car listens to the Bluetooth state; Bluetooth going off makes it ask for the car's status again,
     * and Bluetooth going on while the page is paused makes it connect the car once it resumes.
     */
    @Test
    fun rkeCarPageAsksForTheStatusAgainWhenBluetoothGoesOff() {
        // frames come only as the clock moves, so the page's endless animations don't hold the looper
        ShadowChoreographer.setPaused(true)
        val app = cloud.context as android.app.Application
        for (action in listOf("oplus.devicecards.action.DEVICE_INFO", "com.heytap.mydevices.ProviderMonitor")) shadowOf(app).declareActionUnbindable(action)
        // the wallet holds the car's key
        DigitalKeyServices.installWithKey(app)
        // the app's control service; the page's client of it (CarControlManager) goes through a recorder
        val intent = Intent().setClassName(app.packageName, ControlExportedService::class.java.name)
        val service = ICallable.Stub.asInterface(Robolectric.setupService(ControlExportedService::class.java).onBind(intent))
        val calls = CopyOnWriteArrayList<String>()
        val recorder = object : ICallable.Stub() {
            override fun callMethod(method: String?, id: String?, params: Bundle?): Bundle? {
                calls += "$method ${params?.getString("car_id")}"
                return service.callMethod(method, id, params)
            }
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, ControlExportedService::class.java), recorder)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("oplus.intent.action.carlink.CAR_CONTROL_SERVICE").setPackage(app.packageName),
            ComponentName(app, ControlExportedService::class.java), service.asBinder()
        )
        // a bound RKE (Bluetooth) car, in the cloud and in the app's store
        ServiceCars.seed(cloud.server, "VIN1")
        val car = ServiceCars.car("VIN1", current = true).apply { addProperty("controlType", "bluetooth") }
        cloud.server.cars["VIN1"] = car
        service.callMethod("add_car_info_to_db", null, bundleOf("car_info" to car.toString()))

        val param = Uri.encode("{\"carId\":\"VIN1\",\"title\":\"My car\"}")
        val deeplink = Intent(Intent.ACTION_VIEW, Uri.parse("card://carlink.heytap.com/control?operation=newDetail&param=$param"))
        val router = Robolectric.buildActivity(ControlRouterActivity::class.java, deeplink).setup().get()
        var next: Intent? = null
        assertTrue(await { next = next ?: shadowOf(router).nextStartedActivity; next != null })
        val page = Robolectric.buildActivity(CarControlDetailActivity::class.java, next).setup()
        val detail = page.get()
        // the page registers the receiver once it shows the RKE car
        assertTrue(await { BluetoothMonitorManager.instance.listener === detail })
        // the page's first load has asked for the status
        assertTrue(await { "update_car_status VIN1" in calls })
        calls.clear()

        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        val asked = await { "update_car_info VIN1" in calls && "update_car_status VIN1" in calls }
        assertTrue("calls: $calls", asked)

        // Bluetooth switched on (from the system settings) while the page is paused: back on the page, it connects the car
        val pairStates = CopyOnWriteArrayList<Int>()
        ViewModelProvider(detail)[BluetoothPairViewModel::class.java].pairStatus.observeForever { pairStates += it }
        pairStates.clear()
        val pageListener = BluetoothMonitorManager.instance.listener!!
        var heardOn = false
        BluetoothMonitorManager.instance.listener = object : BluetoothMonitorManager.BluetoothStateListener by pageListener {
            override fun bluetoothTurnOn() = pageListener.bluetoothTurnOn().also { heardOn = true }
        }
        page.pause()
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        assertTrue(await { heardOn })
        page.resume()
        assertTrue("pair states: $pairStates", await { 5 in pairStates })
    }
}
