package cardrequest.util

import android.content.Context
import android.database.ContentObserver
import android.provider.Settings

/**
 * Watches the system "log_switch_type" setting and turns the card request SDK's logs on while it is 1.
 */
class LogSwitchObserver(private val context: Context) : ContentObserver(null) {
    override fun onChange(selfChange: Boolean) {
        CardRequestLog.enabled =
            Settings.System.getInt(context.contentResolver, "log_switch_type", 0) == 1
    }
}
