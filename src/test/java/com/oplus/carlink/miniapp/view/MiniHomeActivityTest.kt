/*
 * Starts MiniHomeActivity under Robolectric with the app's services installed and the fake cloud
 * from CloudServerRule, in three cases: a signed-in user with a current car, a user who has not
 * agreed to the statement, and a recreated activity. Each test first seeds state (cloud car list,
 * database row, shared preference) and then builds the activity. Work that finishes later is
 * awaited by polling with a time limit while advancing the main looper. Results are read from the
 * activity's data binding, its fragment manager and the activities it started.
 */
package com.oplus.carlink.miniapp.view

import android.app.Application
import android.os.Looper
import com.google.gson.JsonObject
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.heytap.opluscarlink.OwnServices
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase
import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.CarInfoDbBean
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.oplus.carlink.data.CloudServerRule
import com.oplus.carlink.data.account.AccountManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MiniHomeActivityTest {

    @get:Rule
    val cloud = CloudServerRule()

    /** M1: the mini home reads the signed-in user's current car through the app's control service and shows its name. */
    @Test
    fun homeShowsTheCurrentCar() {
        // The rule's context serves as the Application that OwnServices.install takes.
        val app = cloud.context as Application
        OwnServices.install(app)
        // no device-centre app on this host: its monitor service can't be bound
        shadowOf(app).declareActionUnbindable("com.heytap.mydevices.ProviderMonitor")
        // The car exists both in the cloud and in the local database, with the same id, company,
        // control type and name.
        cloud.server.cars["car-1"] = JsonObject().apply {
            addProperty("carId", "car-1")
            addProperty("companyId", "100000")
            addProperty("controlType", "cloud")
            addProperty("name", "My car")
        }
        CarLinkDatabase.getInstance(app).carInfoDao().insertCarInfo(CarInfoDbBean().apply {
            // ssoid comes from AccountManager so the row belongs to the account the app treats as
            // signed in; isCurrentCar marks it as the current car.
            carId = "car-1"; companyId = "100000"; ssoid = runBlocking { AccountManager.getInstance().getSsoid() }
            name = "My car"; typeCode = "T1"; typeName = "type"; image = ""; powerType = "2"; controlType = "cloud"
            isCurrentCar = true; instructionList = emptyList()
        })
        // The manager learns of car-1 only later, so the loop waits up to 10 s of real time before
        // the activity is built.
        CarStateManager.getInstance().initManager()
        var end = System.currentTimeMillis() + 10000
        while (CarStateManager.getInstance().getCarInfoById("car-1") == null && System.currentTimeMillis() < end) {
            Thread.sleep(50)
        }

        // setup() moves the activity through create, start and resume before it is read.
        val activity = Robolectric.buildActivity(MiniHomeActivity::class.java).setup().get()
        end = System.currentTimeMillis() + 10000
        // Waits up to 10 s, advancing the looper 100 ms per round, for the title to show the car
        // name.
        while (activity.binding.titleTv.text.toString() != "My car" && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(20)
        }

        assertEquals("My car", activity.binding.titleTv.text.toString())
        // The binding model's title holds the car id while the text view shows the name.
        assertEquals("car-1", activity.binding.model?.title?.get())
    }

    /** Before the user statement is agreed the home shows the error layout; its action opens the statement page for a result. */
    @Test
    fun continueOpensTheStatement() {
        val app = cloud.context as Application
        OwnServices.install(app)
        // Marks the statement as not agreed, so the home shows its error layout.
        MultiProcessSpManager.getInstance().setUserStatementStatus(app, false)
        val activity = Robolectric.buildActivity(MiniHomeActivity::class.java).setup().get()
        val button = activity.binding.abnormalLayout.actionBtn
        val end = System.currentTimeMillis() + 5000
        // The button's text becomes continue_use once the error layout is filled in; waits up to 5
        // s for that.
        while (button.text.toString() != app.getString(R.string.continue_use) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(20)
        }

        button.performClick()
        // Idling runs the click's queued work before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle()

        // Request code 11 and a data URI whose path is /statement identify the statement page
        // launch.
        val statement = shadowOf(activity).nextStartedActivityForResult
        assertEquals(11, statement.requestCode)
        assertEquals("/statement", statement.intent.data?.path)
    }

    /** A home recreated from saved state shows the restored control detail only, not a second one beside it. */
    @Test
    fun recreatedHomeKeepsOneControlDetail() {
        val app = cloud.context as Application
        OwnServices.install(app)
        val controller = Robolectric.buildActivity(MiniHomeActivity::class.java).setup()
        // recreate() rebuilds the activity from saved state, which restores its fragments.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()

        // Exactly one CarControlDetailFragment after recreation: the restored one, with none added
        // beside it.
        assertEquals(1, controller.get().supportFragmentManager.fragments.count { it is CarControlDetailFragment })
    }
}
