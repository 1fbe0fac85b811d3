// Stand-in for the my-devices SDK's small loggers (com.oplus.mydevices.sdk.utils: LogUtils, SdkLogger and the
// top-level logDebug/logSdkInfo/logSdkError): they write through the SDK's LogUtils2.
package com.oplus.mydevices.sdk.utils

object LogUtils {
    @JvmStatic
    fun d(tag: String, msg: String) = LogUtils2.logDebug(tag, msg)
}

object SdkLogger {
    @JvmStatic
    fun error(tag: String, msg: String) = LogUtils2.logError(tag, msg)
}

fun logDebug(tag: String, msg: String) = LogUtils2.logDebug(tag, msg)

fun logSdkInfo(tag: String, msg: String) = LogUtils2.logInfo(tag, msg)

fun logSdkError(tag: String, msg: String) = LogUtils2.logError(tag, msg)
