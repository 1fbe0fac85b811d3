/*
 * Follows a click on the alert card from the provider call to the detail page. The upkCardClick
 * method of CalnoMexProcessProvider is expected to start CalnoMexDetailActivity with the card's
 * JSON message under KEY_ALERT_EXTRAS. The test then marks the user statement as agreed and turns
 * on real service binding. It builds the activity from that same intent and pumps the main looper
 * until the page has read its alerts or ten seconds pass.
 */
package com.heytap.opluscarlink.carcontrol.alert

import android.app.Application
import android.net.Uri
import android.os.Looper
import androidx.core.os.bundleOf
import androidx.test.core.app.ApplicationProvider
import com.heytap.opluscarlink.OwnServices
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.heytap.opluscarlink.carcontrol.view.alert.CalnoMexDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CalnoMexProcessProviderTest {
    @Test
    fun aClickOnTheAlertCardOpensTheAlertDetailWithTheCardsAlerts() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val alerts = """[{"carId":"car-p8","alertId":"a1"}]"""

        app.contentResolver.call(
            Uri.parse("content://com.heytap.opluscarlink.carcontrol.alert.CalnoMexProcessProvider"),
            "upkCardClick", null, bundleOf("message" to alerts)
        )

        // nextStartedActivity pops the intent recorded from startActivity, and is null if nothing
        // was started.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(CalnoMexDetailActivity::class.java.name, started.component!!.className)
        assertEquals(alerts, started.getStringExtra(CalnoMexProcessProvider.KEY_ALERT_EXTRAS))
        // the page opened from that intent (statement agreed; it binds the app's control service)
        MultiProcessSpManager.getInstance().setUserStatementStatus(app, true)
        OwnServices.install(app)
        // reads the card's alert (it closes at once when it finds none)
        val page = Robolectric.buildActivity(CalnoMexDetailActivity::class.java, started).setup().get()
        // Wall-clock limit of ten seconds; each round advances the looper clock by 100 ms and
        // sleeps 20 ms so background work can finish.
        val end = System.currentTimeMillis() + 10000
        while (page.carAlerts.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        // The one alert in the JSON has alertId a1, so a single a1 is expected.
        assertEquals(listOf("a1"), page.carAlerts.map { it.alertId })
    }
}
