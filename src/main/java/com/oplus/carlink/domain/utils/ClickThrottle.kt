package com.oplus.carlink.domain.utils

import androidx.preference.Preference
import org.torderen.android.digitalkey.DigitalKeyCallback2

/**
 * Throttles preference clicks: after an accepted click, clicks on any throttled preference within
 * the interval are swallowed.
 */
object ClickThrottle {

    /** Time of the last accepted click, shared by every throttled listener. */
    @JvmField
    @Volatile
    var lastClickTime = 0L

    @JvmStatic
    fun of(preference: Preference): ThrottleConfig = ThrottleConfig(preference)

    class ThrottleConfig(val preference: Preference, val intervalMillis: Long = 500L) {

        fun setOnClickListener(listener: Preference.OnPreferenceClickListener) {
            preference.onPreferenceClickListener = DigitalKeyCallback2(1, this, listener)
        }

        fun onClick(action: (Preference) -> Unit) {
            setOnClickListener { action(it); true }
        }
    }
}
