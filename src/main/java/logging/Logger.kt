/*
 * Routes each log call through one filter and two sinks. The four level methods all call print.
 * print drops the line by level, prefixes the tag and offers the line to the hook. It writes to
 * android.util.Log only when no hook took the line.
 */
package logging

import android.util.Log
import com.heytap.common.LogLevel

/**
 * The network / cloud-config libraries' logger: lines at or above [logLevel] go to the hook when
 * one is set and takes them, else to logcat. Tags are prefixed with [prefix] when it is given.
 */
class Logger @JvmOverloads constructor(
    var logLevel: LogLevel = LogLevel.LEVEL_ERROR,
    private val prefix: String = "",
) {

    /** Receives the lines; returning true means the line was handled and logcat is skipped. */
    interface LogCallback {
        /**
         * Hook methods get the unformatted message and the raw arguments, so any formatting is up
         * to the hook.
         */
        fun v(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean
        fun d(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean
        fun i(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean
        fun w(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean
        fun e(tag: String, format: String, throwable: Throwable?, vararg obj: Any?): Boolean
    }

    /**
     * Volatile so that a hook set on one thread is seen by logging calls on other threads.
     */
    @Volatile
    var logHook: LogCallback? = null

    @JvmOverloads
    fun debug(tag: String, msg: String, throwable: Throwable? = null, vararg obj: Any?) =
        print(LogLevel.LEVEL_DEBUG, tag, msg, throwable, obj)

    @JvmOverloads
    fun info(tag: String, msg: String, throwable: Throwable? = null, vararg obj: Any?) =
        print(LogLevel.LEVEL_INFO, tag, msg, throwable, obj)

    @JvmOverloads
    fun warn(tag: String, msg: String, throwable: Throwable? = null, vararg obj: Any?) =
        print(LogLevel.LEVEL_WARNING, tag, msg, throwable, obj)

    @JvmOverloads
    fun error(tag: String, msg: String, throwable: Throwable? = null, vararg obj: Any?) =
        print(LogLevel.LEVEL_ERROR, tag, msg, throwable, obj)

    private fun print(level: LogLevel, tag: String, msg: String, throwable: Throwable?, obj: Array<out Any?>) {
        // LEVEL_NONE stops every line on its own, whatever its place in the level order.
        if (level < logLevel || logLevel == LogLevel.LEVEL_NONE) return
        // For example, prefix "net" and tag "Dns" give "net.Dns".
        val fullTag = if (prefix.isEmpty()) tag else "$prefix.$tag"
        // Read once so the null check and the call below use the same hook even if another thread
        // swaps it meanwhile.
        val hook = logHook
        val handled = when (level) {
            LogLevel.LEVEL_DEBUG -> hook?.d(fullTag, msg, throwable, *obj)
            LogLevel.LEVEL_INFO -> hook?.i(fullTag, msg, throwable, *obj)
            LogLevel.LEVEL_WARNING -> hook?.w(fullTag, msg, throwable, *obj)
            LogLevel.LEVEL_ERROR -> hook?.e(fullTag, msg, throwable, *obj)
            else -> hook?.v(fullTag, msg, throwable, *obj)
        } ?: false
        if (handled) return
        // Formats only when arguments were passed, so a lone message containing a % is logged as
        // written. A format that throws falls back to the raw message.
        val text = if (obj.isEmpty()) msg else runCatching { String.format(msg, *obj) }.getOrDefault(msg)
        when (level) {
            LogLevel.LEVEL_DEBUG -> Log.d(fullTag, text, throwable)
            LogLevel.LEVEL_INFO -> Log.i(fullTag, text, throwable)
            LogLevel.LEVEL_WARNING -> Log.w(fullTag, text, throwable)
            LogLevel.LEVEL_ERROR -> Log.e(fullTag, text, throwable)
            else -> Log.v(fullTag, text, throwable)
        }
    }
}
