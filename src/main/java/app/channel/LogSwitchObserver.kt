/*
 * Watches for content changes and sets ChannelLog.debuggable from the changed URI's
 * log_switch_status query parameter, then logs the new value.
 */
package app.channel

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler

class LogSwitchObserver(handler: Handler?) : ContentObserver(handler) {
    override fun onChange(selfChange: Boolean, uri: Uri?) {
        super.onChange(selfChange, uri)
        // A null uri keeps the previous setting; any value other than "1", including a missing
        // parameter, turns debugging off.
        if (uri != null)
            ChannelLog.debuggable = (uri.getQueryParameter("log_switch_status") == "1")
        ChannelLog.logInfo("ChannelClientLogUtil", "onChange: debuggable = " + ChannelLog.debuggable)
    }
}
