/*
 * Checks that LogUtils2.logLevel follows the log switch setting. Writing the setting and notifying
 * the content resolver makes the observers registered at application start read the level again
 * from the debug property. The level goes to VERBOSE with the switch on and the property true, and
 * back to INFO with both off.
 */
package com.oplus.carlink.domain.utils

import android.app.Application
import android.provider.Settings
import android.util.Log
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemProperties

@RunWith(RobolectricTestRunner::class)
class LogLevelObserverTest {
    @Test
    fun aLogSwitchChangeReReadsTheLevelFromTheDebugProperties() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val uri = Settings.System.getUriFor("log_switch_type")
        // INFO is the level before any change.
        assertEquals(Log.INFO, LogUtils2.logLevel)

        // The user turns on the log switch with the debug property set; the settings provider tells
        // the observers the application registered at start.
        ShadowSystemProperties.override("persist.sys.assert.panic", "true")
        Settings.System.putInt(app.contentResolver, "log_switch_type", 1)
        app.contentResolver.notifyChange(uri, null)
        assertEquals(Log.VERBOSE, LogUtils2.logLevel)

        // Both inputs are turned off together to bring the level back to INFO.
        ShadowSystemProperties.override("persist.sys.assert.panic", "false")
        Settings.System.putInt(app.contentResolver, "log_switch_type", 0)
        app.contentResolver.notifyChange(uri, null)
        assertEquals(Log.INFO, LogUtils2.logLevel)
    }
}
