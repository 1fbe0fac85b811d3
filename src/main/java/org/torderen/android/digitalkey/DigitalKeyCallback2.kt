package org.torderen.android.digitalkey

import android.os.Bundle
import androidx.preference.Preference
import com.oplus.carlink.domain.utils.ClickThrottle

/**
 * Digital key framework request action, selected by [mode], that also serves as a
 * preference click listener throttled through [ClickThrottle].
 */
class DigitalKeyCallback2(val mode: Int, val keyId: Any?, val callback: Any?) : Actions.Action, Preference.OnPreferenceClickListener {
    /**
     * Mode 0 queries the remote vehicle status. Any other mode requests a permission grant. A
     * non-byte-array keyId or a callback that is not a ResultCallback throws ClassCastException.
     */
    override fun execute(channel: RequestChannel) {
        when (mode) {
            0 -> {
                val bundle = Bundle()
                bundle.putByteArray("keyId", keyId as ByteArray?)
                (callback as ResultCallback<*>).wrap(ResponseParser.remoteControlParser).let { channel.request("DigitalKeyFramework.queryRemoteVehicleStatus", bundle, it) }
            }
            else -> {
                val bundle = Bundle()
                bundle.putByteArray("keyId", keyId as ByteArray?)
                (callback as ResultCallback<*>).wrap(ResponseParser.ackParser).let { channel.request("DigitalKeyFramework.grantPermission", bundle, it) }
            }
        }
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        // In the click-listener role, keyId must hold the throttle config and callback the wrapped
        // listener.
        val config = this.keyId as ClickThrottle.ThrottleConfig
        // Clicks inside the throttle interval are swallowed and reported as handled.
        var result = true
        val click = this.callback as Preference.OnPreferenceClickListener?
        val currentTime = System.currentTimeMillis()
        // lastClickTime is read through ClickThrottle itself, so one accepted click throttles
        // every listener that uses it.
        val timeDiff = currentTime - ClickThrottle.lastClickTime

        // With an interval of 500 ms and a last click at 1000, a click at 1300 (diff 300) is
        // swallowed and one at 1600 passes. A negative diff from a clock moved back always passes.
        if (!(timeDiff < config.intervalMillis && timeDiff >= 0)) {
            // Only accepted clicks move the timestamp, so swallowed clicks do not extend the
            // window.
            ClickThrottle.lastClickTime = currentTime

            // OnPreferenceClickListener: returning true means "consumed", false means "not consumed".
            // Without a wrapped listener the click is not consumed.
            result = click?.onPreferenceClick(preference) ?: false
        }

        return result
    }
}
