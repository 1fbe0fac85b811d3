/*
 * Checks that starting the app through the manifest creates a CarLinkApplication whose startup
 * stores itself in CarStatusUtils, registers a ChannelEventListener under the "default" key in
 * ChannelRegistry, and registers a RusBroadcastReceiver.
 */
package com.heytap.opluscarlink

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.CarStatusUtils
import com.heytap.opluscarlink.carcontrol.channel.ChannelEventListener
import com.heytap.opluscarlink.commonlayer.rus.RusBroadcastReceiver
import org.brivirel.features.channel.ChannelRegistry
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CarLinkApplicationTest {
    @Test
    fun startInitialisesTheAppAndListensForRomUpdates() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        assertTrue(app is CarLinkApplication)
        assertSame(app, CarStatusUtils.applicationContext)
        assertTrue(ChannelRegistry.InstanceHolder.INSTANCE.listeners["default"] is ChannelEventListener)
        // A single receiver must accept both the oppo and the oplus ROM_UPDATE_CONFIG_SUCCESS
        // actions, so either name of the broadcast reaches it.
        assertTrue(shadowOf(app).registeredReceivers.any {
            it.broadcastReceiver is RusBroadcastReceiver &&
                it.intentFilter.hasAction("oppo.intent.action.ROM_UPDATE_CONFIG_SUCCESS") &&
                it.intentFilter.hasAction("oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS")
        })
    }
}
