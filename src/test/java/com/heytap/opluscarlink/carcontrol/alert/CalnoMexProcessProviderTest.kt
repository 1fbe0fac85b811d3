package com.heytap.opluscarlink.carcontrol.alert

import android.app.Application
import android.net.Uri
import androidx.core.os.bundleOf
import androidx.test.core.app.ApplicationProvider
import com.heytap.opluscarlink.carcontrol.view.alert.CalnoMexDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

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

        val started = shadowOf(app).nextStartedActivity
        assertEquals(CalnoMexDetailActivity::class.java.name, started.component!!.className)
        assertEquals(alerts, started.getStringExtra(CalnoMexProcessProvider.KEY_ALERT_EXTRAS))
    }
}
