// Stand-in for the tracking SDK's logger (com.oplus.nearx.track.internal.utils: ILogHook, the top-level `logger`):
// lines go to a hook when one is set and takes them, else to logcat under "Track.<tag>".
package com.oplus.nearx.track.internal.utils

import android.util.Log

interface ILogHook {
    fun v(tag: String, format: String, e: Throwable?, vararg obj: Any?): Boolean
    fun d(tag: String, format: String, e: Throwable?, vararg obj: Any?): Boolean
    fun i(tag: String, format: String, e: Throwable?, vararg obj: Any?): Boolean
    fun w(tag: String, format: String, e: Throwable?, vararg obj: Any?): Boolean
    fun e(tag: String, format: String, e: Throwable?, vararg obj: Any?): Boolean
}

class TrackLogger {
    @Volatile
    var hook: ILogHook? = null

    private fun out(priority: Int, tag: String, msg: String?, tr: Throwable?) {
        val text = msg ?: ""
        Log.println(priority, "Track.$tag", if (tr == null) text else text + "\n" + Log.getStackTraceString(tr))
    }

    @JvmOverloads
    fun v(tag: String, msg: String?, tr: Throwable? = null, vararg obj: Any?) {
        if (hook?.v(tag, msg ?: "", tr, *obj) != true) out(Log.VERBOSE, tag, msg, tr)
    }

    @JvmOverloads
    fun d(tag: String, msg: String?, tr: Throwable? = null, vararg obj: Any?) {
        if (hook?.d(tag, msg ?: "", tr, *obj) != true) out(Log.DEBUG, tag, msg, tr)
    }

    @JvmOverloads
    fun i(tag: String, msg: String?, tr: Throwable? = null, vararg obj: Any?) {
        if (hook?.i(tag, msg ?: "", tr, *obj) != true) out(Log.INFO, tag, msg, tr)
    }

    @JvmOverloads
    fun w(tag: String, msg: String?, tr: Throwable? = null, vararg obj: Any?) {
        if (hook?.w(tag, msg ?: "", tr, *obj) != true) out(Log.WARN, tag, msg, tr)
    }

    @JvmOverloads
    fun e(tag: String, msg: String?, tr: Throwable? = null, vararg obj: Any?) {
        if (hook?.e(tag, msg ?: "", tr, *obj) != true) out(Log.ERROR, tag, msg, tr)
    }

    /** The SDK's core-path record lines (what was tracked or dropped, and why); always written. */
    fun logCore(tag: String, msg: String) = out(Log.INFO, tag, msg, null)
}

val logger = TrackLogger()
