/*
 * Holds process-wide logging settings and writes Android log lines tagged with logTag followed by
 * the caller's class name. `debuggable`, which LogSwitchObserver sets, turns debug output on or
 * off and, for the other levels, puts the current thread name in parentheses before the message.
 */
package app.channel

import android.net.Uri
import android.util.Log

object ChannelLog {
    val logSwitchUri: Uri? = Uri.parse("content://com.oplus.pantanal.ums.decision/log_switch_status")

    var logTag: String = "Channel.Client[1000028]"

    var switchObserver: LogSwitchObserver? = null

    var debuggable: Boolean = false

    /**
     * Debug lines are dropped unless debuggable is true, whereas error, info and warn always log.
     */
    fun logDebug(className: String?, msg: String) {
        if (debuggable) {
            Log.d(logTag + className, "(" + Thread.currentThread().name + ")" + msg)
        }
    }

    fun logError(className: String?, msg: String) {
        if (debuggable) {
            Log.e(logTag + className, "(" + Thread.currentThread().name + ")" + msg)
        } else {
            Log.e(logTag + className, msg)
        }
    }

    fun logInfo(className: String?, msg: String) {
        if (debuggable) {
            Log.i(logTag + className, "(" + Thread.currentThread().name + ")" + msg)
        } else {
            Log.i(logTag + className, msg)
        }
    }

    fun logWarn(className: String?, msg: String) {
        if (debuggable) {
            Log.w(logTag + className, "(" + Thread.currentThread().name + ")" + msg)
        } else {
            Log.w(logTag + className, msg)
        }
    }
}
