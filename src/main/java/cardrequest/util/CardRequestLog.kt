/*
 * Writes SDK log lines with a "CardRequestSDK." tag prefix and a version suffix, sending them to
 * the installed logger when one is set and to the Android log otherwise. Debug lines pass only
 * while enabled is true, info and error always go out, and logError writes straight to the Android
 * log, bypassing the logger.
 */
package cardrequest.util

import android.util.Log

object CardRequestLog {
    @JvmField
    var enabled: Boolean = false

    @JvmField
    var logger: CardRequestLogger? = null

    @JvmStatic
    fun appendSdkTag(message: String?): String {
        // A null message is rendered as the text null before the suffix.
        return message + ",[sdk:v3000002]"
    }

    @JvmStatic
    fun logError(tag: String, content: String) {
        Log.e("CardRequestSDK.$tag", appendSdkTag(content))
    }

    /** Watches the system log switch and sets enabled; kept here so it stays registered. */
    @JvmField
    var debugSwitchObserver: android.database.ContentObserver? = null

    @JvmStatic
    fun format(content: String?): String = appendSdkTag(content)

    private fun write(priority: Int, tag: String, content: String) {
        val sink = logger
        if (sink != null) sink.log(priority, "CardRequestSDK.$tag", format(content))
        else Log.println(priority, "CardRequestSDK.$tag", format(content))
    }

    @JvmStatic
    fun debug(tag: String, content: String) {
        if (enabled) write(Log.DEBUG, tag, content)
    }

    @JvmStatic
    fun info(tag: String, content: String) = write(Log.INFO, tag, content)

    @JvmStatic
    fun error(tag: String, content: String) = write(Log.ERROR, tag, content)
}
