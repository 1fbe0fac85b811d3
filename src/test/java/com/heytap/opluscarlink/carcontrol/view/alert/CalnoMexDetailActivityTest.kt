/*
 * End-to-end test of the alert page. It accepts the user statement, binds ControlExportedService
 * for the car-control action and stores one alert for car-1 through CalnoMexManager. It then takes
 * the intent CarControlDetailViewModel starts, builds CalnoMexDetailActivity from it, and polls
 * the shown texts until the alert's title appears.
 */
package com.heytap.opluscarlink.carcontrol.view.alert

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.heytap.opluscarlink.carcontrol.alert.CalnoMexManager
import com.heytap.opluscarlink.carcontrol.export.ControlExportedService
import com.heytap.opluscarlink.carcontrol.viewmodel.CarControlDetailViewModel
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.entity.calnomex.CalnoMexCarInfo
import com.oplus.carlink.domain.entity.calnomex.Message
import com.oplus.carlink.domain.entity.control.CarInfo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CalnoMexDetailActivityTest {

    /**
     * Depth-first walk that collects the text of every TextView for which isShown holds (the view
     * and all its ancestors are visible and attached), in child index order.
     */
    private fun texts(view: View, out: MutableList<String> = ArrayList()): List<String> {
        if (view is TextView && view.isShown) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }

    /** V16: the detail page's alert entry opens the alert page, which shows the car's stored alert. */
    @Test
    fun alertPageShowsTheStoredAlertOfTheCar() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        MultiProcessSpManager.getInstance().setUserStatementStatus(app, true)
        // With the Choreographer paused, frames run only as idleFor moves the looper clock, so
        // endless animations cannot keep the looper busy.
        ShadowChoreographer.setPaused(true)
        // the app's control service, which the page connects to
        val service = Intent("oplus.intent.action.carlink.CAR_CONTROL_SERVICE").setPackage(app.packageName)
        // Any bindService for this action and package receives the service's onBind binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
            ComponentName(app, ControlExportedService::class.java), Robolectric.setupService(ControlExportedService::class.java).onBind(service))
        val alert = CalnoMex(
            serialId = "s1", alertId = "a1", companyId = "c1",
            message = Message("m1", "type", "sub", "Tyre pressure low", "Front left tyre at 1.6 bar", "Tyres", "Pressure", 0),
            timestamp = System.currentTimeMillis(),
            carInfo = CalnoMexCarInfo("car-1", "My car", null, null, null),
        )
        // runBlocking returns only after the insert completes, so the alert is stored before the
        // page opens.
        runBlocking { CalnoMexManager.insertCarAlerts(listOf(alert)) }

        CarControlDetailViewModel.goCalnoMexDetailActivity(app, CarInfo("open-1", "car-1", "My car").apply { companyId = "c1" })
        // The call only starts the activity; its intent is taken from the app's started-activity
        // queue and built here.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(CalnoMexDetailActivity::class.java.name, intent.component?.className)
        val page = Robolectric.buildActivity(CalnoMexDetailActivity::class.java, intent).setup().get()
        val end = System.currentTimeMillis() + 20000
        // Advances the clock by 100 ms per pass and sleeps 20 ms of real time, for up to 20 s,
        // until the title is among the shown texts.
        while ("Tyre pressure low" !in texts(page.window.decorView) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        val shown = texts(page.window.decorView)
        // The failure message lists the shown texts, the page's alert and group counts and its
        // finishing state, which tells a loading failure apart from a display failure.
        assertTrue("shown: $shown, alerts: ${page.carAlerts.size}, pages: ${page.groupedAlerts?.size}, finishing: ${page.isFinishing}", "Tyre pressure low" in shown && "Front left tyre at 1.6 bar" in shown)
    }
}
