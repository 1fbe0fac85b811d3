/*
 * Triggers the SDK log-level refresh whenever its registered content URI reports a change.
 */
package com.oplus.mydevices.sdk.utils

import android.database.ContentObserver
import android.os.Handler

class LogSwitchObserver(handler: Handler?) :
    ContentObserver(handler) {
    override fun onChange(selfChange: Boolean) {
        LogUtils2.refreshLogSwitch()
    }
}
