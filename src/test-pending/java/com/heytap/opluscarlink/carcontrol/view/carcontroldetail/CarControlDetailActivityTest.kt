package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.heytap.opluscarlink.carcontrol.export.CarSkillSortRepository
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.carcontrol.export.ControlExportedService
import com.heytap.opluscarlink.carcontrol.view.CarControlDetailPanelActivity
import com.heytap.opluscarlink.carcontrol.view.CarControlDetailPanelFragment
import com.heytap.opluscarlink.carcontrol.view.ControlRouterActivity
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.heytap.opluscarlink.carcontrol.view.multiskill.CarSkillEditActivity
import com.heytap.opluscarlink.carcontrol.view.utils.BluetoothMonitorManager
import com.heytap.opluscarlink.carcontrol.view.multiskill.CarSkillRecyclerView
import com.heytap.opluscarlink.carcontrol.view.multiskill.DragItemTouchHelperCallback
import com.oplus.carlink.data.CloudServerRule
import com.oplus.carlink.domain.entity.control.CarInfo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CarControlDetailActivityTest {

    @get:Rule
    val cloud = CloudServerRule()

    /** A cloud car bound in the app's store, its status (lock closed, trunk closed) kept by the car cloud. */
    @Before
    fun bindCar() {
        // frames come only as the clock moves, so the pages' endless animations don't hold the looper
        ShadowChoreographer.setPaused(true)
        val app = cloud.context as android.app.Application
        val intent = Intent().setClassName(app.packageName, ControlExportedService::class.java.name)
        val service = Robolectric.setupService(ControlExportedService::class.java)
        for (bind in listOf(intent, Intent("oplus.intent.action.carlink.CAR_CONTROL_SERVICE").setPackage(app.packageName))) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                bind, ComponentName(app, ControlExportedService::class.java), service.onBind(intent)
            )
        }
        // the device centre app is not installed: its bind fails
        for (action in listOf("oplus.devicecards.action.DEVICE_INFO", "com.heytap.mydevices.ProviderMonitor")) shadowOf(app).declareActionUnbindable(action)
        cloud.server.companies += JsonObject().apply {
            for ((key, value) in listOf("companyId" to "c1", "companyName" to "Alpha Motors", "grantType" to "app", "controlType" to "cloud", "companyImg" to "")) addProperty(key, value)
        }
        cloud.server.cars["car-1"] = JsonObject().apply {
            addProperty("carId", "car-1")
            addProperty("companyId", "c1")
            addProperty("controlType", "cloud")
            // the store keeps no car without these
            for ((key, value) in listOf("name" to "My car", "typeName" to "Alpha One", "typeCode" to "A1", "image" to "", "powerType" to "1")) addProperty(key, value)
        }
        cloud.server.statuses["car-1"] = JsonObject().apply {
            addProperty("carId", "car-1")
            addProperty("isActive", true)
            add("availableControlInstructions", JsonArray().apply {
                for (name in listOf("LOCK", "TRUNK")) add(JsonObject().apply {
                    addProperty("instruction", name)
                    addProperty("status", 0)
                })
            })
        }
        val car = CarInfo("open-1", "car-1", "My car").apply {
            isCurrentCar = true
            // the store keeps no car without these
            typeName = "Alpha One"
            typeCode = "A1"
            image = ""
            powerType = "1"
            controlType = "cloud"
            companyId = "c1"
            instructionList = listOf(
                CarInfo.Instruction("Lock", "SWITCH", "LOCK", null),
                CarInfo.Instruction("Trunk", "SWITCH", "TRUNK", null),
            )
        }
        // the app's car store
        CarStateManager.getInstance().initManager()
        runBlocking { CarStateManager.getInstance().addCarInfoToDb(car) }
        waitFor("the car is in the store") { CarStateManager.getInstance().getCarInfoById("car-1") != null }
    }

    private fun waitFor(what: String, condition: () -> Boolean) = waitFor({ what }, condition)

    private fun waitFor(what: () -> String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertTrue(what(), condition())
    }

    private fun <T : View> find(root: View, type: Class<T>): List<T> {
        val out = ArrayList<T>()
        if (type.isInstance(root)) out += type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) out += find(root.getChildAt(i), type)
        return out
    }

    private fun tap(view: View) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    /** Opens the detail page the way the card deeplink does (operation=newDetail). */
    private fun openDetail(): CarControlDetailActivity {
        val param = Uri.encode("{\"carId\":\"car-1\",\"title\":\"My car\"}")
        val deeplink = Intent(Intent.ACTION_VIEW, Uri.parse("card://carlink.heytap.com/control?operation=newDetail&param=$param"))
        val router = Robolectric.buildActivity(ControlRouterActivity::class.java, deeplink).setup().get()
        var next: Intent? = null
        waitFor("the router starts a screen") {
            next = next ?: shadowOf(router).nextStartedActivity
            next != null
        }
        assertEquals(CarControlDetailActivity::class.java.name, next!!.component?.className)
        return Robolectric.buildActivity(CarControlDetailActivity::class.java, next).setup().get()
    }

    private fun buttons(activity: Activity) = find(activity.window.decorView, CarSkillButton::class.java)
        .filter { it.isAttachedToWindow }

    /** V2 (and B9): the deeplink opens the bound car's page, its controls come from the status; a tap sends the command. */
    @Test
    fun newDetailShowsTheCarAndAQuickButtonSendsItsCommand() {
        val detail = openDetail()
        waitFor("the status's controls are shown") { buttons(detail).any { it.nameTv.text.toString() == "Lock" } }
        assertEquals("car-1", detail.carDetailViewModel.carInfo?.carId)

        tap(buttons(detail).first { it.nameTv.text.toString() == "Lock" })
        waitFor("the cloud carries out the command") {
            cloud.server.statuses["car-1"]!!.getAsJsonArray("availableControlInstructions")
                .any { it.asJsonObject.get("instruction").asString == "LOCK" && it.asJsonObject.get("status").asInt == 1 }
        }
        val sent = synchronized(cloud.server.requests) { cloud.server.requests.last { it.first.endsWith("/control") }.second }
        assertEquals("car-1", sent.get("carId").asString)
        assertEquals("OPEN", sent.getAsJsonArray("commandCode")[0].asJsonObject.get("instructionValue").asString)
        // the result comes back as the car's new status: the lock shows open
        waitFor("the result is shown") { detail.carDetailViewModel.carStatusLiveData.value?.exportCarStatus
            ?.availableInstructions?.firstOrNull { it.instruction == "LOCK" }?.status == 1 }

        // B9: with the page listening to the Bluetooth state (as it does for RKE cars), Bluetooth going off reloads the status
        fun statusRequests() = synchronized(cloud.server.requests) { cloud.server.requests.count { it.first.endsWith("current-status") } }
        val before = statusRequests()
        BluetoothMonitorManager.instance.register(detail)
        detail.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        waitFor("the status is asked again") { statusRequests() > before }
    }

    /** V17: the "more" control opens the skill editor for the car; a moved skill's order is saved. */
    @Test
    fun skillEditorSavesTheMovedOrder() {
        val detail = openDetail()
        waitFor("the controls are shown") { buttons(detail).any { it.nameTv.text.toString() == "Lock" } }
        val more = detail.getString(com.heytap.opluscarlink.R.string.more_instructions)
        tap(buttons(detail).first { it.nameTv.text.toString() == more })
        var next: Intent? = null
        waitFor("the skill editor is started") {
            next = next ?: shadowOf(detail).nextStartedActivity
            next?.component?.className == CarSkillEditActivity::class.java.name
        }
        val editor = Robolectric.buildActivity(CarSkillEditActivity::class.java, next).setup().get()
        waitFor("the car's skills are listed") { editor.allSkillAdapter.skillBeans.size == 2 }
        assertEquals(listOf("LOCK", "TRUNK"), editor.allSkillAdapter.skillBeans.map { it.instruction })

        // a drag of the first skill onto the second, through the editor's own list and drag callback
        val list = editor.findViewById<CarSkillRecyclerView>(com.heytap.opluscarlink.R.id.rv_common_skill)!!
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        DragItemTouchHelperCallback(editor.allSkillAdapter, list.onItemMoved)
            .onMove(list, list.findViewHolderForAdapterPosition(0)!!, list.findViewHolderForAdapterPosition(1)!!)
        waitFor("the order is saved") {
            CarSkillSortRepository.getInstance().getSortedAllInstructions("car-1") == listOf("TRUNK", "LOCK")
        }
    }

    /** V3: the panel deeplink (operation=panelDetail) opens the bound car's panel with the status's controls. */
    @Test
    fun panelDetailShowsTheCarsControls() {
        val param = Uri.encode("{\"carId\":\"car-1\",\"title\":\"My car\"}")
        val deeplink = Intent(Intent.ACTION_VIEW, Uri.parse("card://carlink.heytap.com/control?operation=panelDetail&param=$param"))
        val router = Robolectric.buildActivity(ControlRouterActivity::class.java, deeplink).setup().get()
        val next = shadowOf(router).nextStartedActivity
        assertEquals(CarControlDetailPanelActivity::class.java.name, next.component?.className)
        val panel = Robolectric.buildActivity(CarControlDetailPanelActivity::class.java, next).setup().get()
        val sheet = panel.supportFragmentManager.findFragmentByTag("bottom_sheet") as COUIBottomSheetDialogFragment
        val fragment = sheet.mainPanelFragment as CarControlDetailPanelFragment
        waitFor("the panel loads the car") { fragment.mCarDetailViewModel?.carInfo?.carId == "car-1" }
        waitFor("the panel shows the status's controls") {
            fragment.view?.let { view -> find(view, CarSkillButton::class.java).any { it.nameTv.text.toString() == "Lock" } } == true
        }
    }
}
