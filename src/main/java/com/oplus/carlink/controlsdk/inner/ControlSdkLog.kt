package com.oplus.carlink.controlsdk.inner

import com.oplus.carlink.domain.utils.LogUtils2

/**
 * The control SDK's log: writes through the app's LogUtils2.
 */
object ControlSdkLog {

    @JvmStatic
    fun log(tag: String, msg: String) = LogUtils2.logDebugLong(tag, msg)

    @JvmStatic
    fun logError(tag: String, msg: String) = LogUtils2.logErrorWithTag(tag, msg)

    @JvmStatic
    fun error(tag: String, msg: String, th: Throwable?) = LogUtils2.logErrorWithThrowable(tag, msg, th)
}
