/*
 * Filters SDK logging by comparing each call's Android priority with a shared logLevel, prefixing
 * tags with "MyDevices.SDK." and messages with the calling thread's name. On first use, init reads
 * persist.sys.assert.panic once into sDebug, sets logLevel from it, and registers
 * LogSwitchObserver when a context exists.
 */
package com.oplus.mydevices.sdk.utils

import android.provider.Settings
import android.util.Log

import com.oplus.mydevices.sdk.MyDevicesServiceHolder

object LogUtils2 {

    /**
     * Assigned once during init, so every later refreshLogSwitch produces the same level.
     */
    val sDebug: Boolean
    /**
     * This initializer runs before the init block below it, so the init-time refresh is not
     * overwritten with 0.
     */
    var logLevel = 0

    init {
        var debug = false
        try {
            // Reached by reflection; any failure is logged and leaves debug false.
            val spClazz = Class.forName("android.os.SystemProperties")
            val method = spClazz.getDeclaredMethod("getBoolean", String::class.java, Boolean::class.javaPrimitiveType)
            debug = method.invoke(null, "persist.sys.assert.panic", false) as Boolean
        } catch (e: Exception) {
            Log.e("MyDevices.SDK.", "isAssertPanic(): ", e)
        }
        // Must be set before refreshLogSwitch below, which reads it.
        sDebug = debug
        Log.w("LogUtils", "oppoRefreshLogSwitch sDebug : $sDebug");

        refreshLogSwitch()
        // Re-evaluate the log level whenever the system log switch setting changes
        val context = MyDevicesServiceHolder.context
        // Without a context, no observer is registered and no setting change triggers a refresh.
        if (context != null) {
            val observer = LogSwitchObserver(null)
            val contentResolver = context.contentResolver
            contentResolver.registerContentObserver(
                Settings.System.getUriFor("log_switch_type"), true, observer
            )
        }


    }

    fun refreshLogSwitch() {
        Log.w("LogUtils", "oppoRefreshLogSwitch sDebug : $sDebug");
        // Example: true gives VERBOSE (2), so all levels pass; false gives INFO (4), so logDebug's
        // check 4 <= 3 fails.
        logLevel = if (sDebug) {
            android.util.Log.VERBOSE
        } else {
            android.util.Log.INFO
        }
    }

    /**
     * Log级别排序：
     * VERBOSE < DEBUG < INFO < WARNING < ERROR < ASSERT(WTF) < SUPPRESS。
     * Log记录时，只能记录 >= logLevel 级别的Log，低级别的Log将被过滤
     */
    fun logDebug(tag: String, msg: String) {
        if (logLevel <= android.util.Log.DEBUG) {
            android.util.Log.d(
                "MyDevices.SDK." + tag,
                "(" + Thread.currentThread().name + ")" + msg
            )
        }
    }

    fun logInfo(tag: String, msg: String) {
        if (logLevel <= android.util.Log.INFO) {
            android.util.Log.i(
                "MyDevices.SDK." + tag,
                "(" + Thread.currentThread().name + ")" + msg
            )
        }
    }

    fun logWarning(tag: String, msg: String) {
        if (logLevel <= android.util.Log.WARN) {
            android.util.Log.w(
                "MyDevices.SDK." + tag,
                "(" + Thread.currentThread().name + ")" + msg
            )
        }
    }

    fun logError(tag: String, msg: String) {
        if (logLevel <= android.util.Log.ERROR) {
            android.util.Log.e(
                "MyDevices.SDK." + tag,
                "(" + Thread.currentThread().name + ")" + msg
            )
        }
    }


    fun debug(tag: String, msg: String) = logDebug(tag, msg)

    fun error(tag: String, msg: String) = logError(tag, msg)

    fun logException(tag: String?, msg: String?, e: Throwable?) {
        if (logLevel <= android.util.Log.ERROR) {
            // A null tag or msg becomes the text null; only an Exception adds its message, and no
            // stack trace is logged.
            android.util.Log.e("MyDevices.SDK." + tag, "${msg}, ${if (e is Exception) e.message else ""}")
        }
    }
}
