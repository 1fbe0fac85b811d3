/*
 * Holds one shared log hook whose five level methods ignore their arguments and return the current
 * filter flag, so every call answers only with whatever setShowFilterLog last stored.
 */
package com.oplus.nearx.track.internal.utils

internal class DefaultLogHook private constructor() : ILogHook {

    /**
     * Starts false, so each level method returns false until setShowFilterLog(true) is called on
     * the instance.
     */
    private var isShowFilterLog = false

    fun setShowFilterLog(isShow: Boolean) {
        isShowFilterLog = isShow
    }

    fun isShowFilterLog() = isShowFilterLog

    override fun v(tag: String, format: String, e: Throwable?, vararg obj: Any?) =
        isShowFilterLog

    override fun d(tag: String, format: String, e: Throwable?, vararg obj: Any?) =
        isShowFilterLog

    override fun i(tag: String, format: String, e: Throwable?, vararg obj: Any?) =
        isShowFilterLog

    override fun w(tag: String, format: String, e: Throwable?, vararg obj: Any?) =
        isShowFilterLog

    override fun e(tag: String, format: String, e: Throwable?, vararg obj: Any?) =
        isShowFilterLog

    companion object {
        val instance = DefaultLogHook()
    }
}
