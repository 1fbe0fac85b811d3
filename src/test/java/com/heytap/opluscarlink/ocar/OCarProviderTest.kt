/*
 * Checks that the OCar provider's getFeatureVersion call answers version 2 while UWB is enabled
 * and code -1 once UwbConfig disables it. The finally block turns UWB back on so the shared
 * setting does not carry into other tests.
 */
package com.heytap.opluscarlink.ocar

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.heytap.opluscarlink.commonlayer.utils.UwbConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OCarProviderTest {
    @Test
    fun answersTheFeatureVersionOnlyWhileEnabled() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val client = context.contentResolver
            .acquireContentProviderClient("com.heytap.opluscarlink.ocar.OCarProvider")!!
        assertEquals(2, client.call("getFeatureVersion", null, null)!!.getInt("version"))
        UwbConfig.setEnable(false)
        try {
            assertEquals(-1, client.call("getFeatureVersion", null, null)!!.getInt("code"))
        } finally {
            UwbConfig.setEnable(true)
        }
        client.close()
    }
}
