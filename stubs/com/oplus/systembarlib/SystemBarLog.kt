// Stand-in for the system-bar library's logger (com.oplus.systembarlib.SystemBarLog): writes to
// android.util.Log; debug lines only when the tag is loggable at DEBUG.
package com.oplus.systembarlib

import android.util.Log

object SystemBarLog {
    class Logger {
        fun debug(tag: String, msg: String, t: Throwable?) {
            if (Log.isLoggable(tag, Log.DEBUG)) {
                Log.d(tag, msg, t)
            }
        }
    }

    @JvmField
    val logger = Logger()

    @JvmStatic
    fun d(tag: String, msg: String, t: Throwable?) = logger.debug(tag, msg, t)

    @JvmStatic
    fun w(tag: String, msg: String, t: Throwable?) {
        Log.w(tag, msg, t)
    }
}
