/*
 * Each function forwards one to one to LogUtils2. The JvmName makes Java callers see them as
 * static methods of a class named LogExt.
 */
@file:JvmName("LogExt")

package com.oplus.carlink.domain.utils

/**
 * Top-level forms of the LogUtils2 calls, for Kotlin callers that import the function alone.
 */
fun logDebug(msg: String) = LogUtils2.logDebug(msg)

fun logDebug(tag: String, msg: String) = LogUtils2.logDebug(tag, msg)

fun logDebugLong(tag: String, msg: String) = LogUtils2.logDebugLong(tag, msg)

fun logInfo(tag: String, msg: String) = LogUtils2.logInfo(tag, msg)

fun logWarning(tag: String, msg: String) = LogUtils2.logWarning(tag, msg)

/**
 * This routes to LogUtils2.logErrorWithTag, so logError and logErrorWithTag below log identically.
 */
fun logError(tag: String, msg: String) = LogUtils2.logErrorWithTag(tag, msg)

fun logErrorWithTag(tag: String, msg: String) = LogUtils2.logErrorWithTag(tag, msg)

fun logErrorWithThrowable(tag: String, msg: String, th: Throwable?) =
    LogUtils2.logErrorWithThrowable(tag, msg, th)
