package com.oplus.carlink.utils

import com.oplus.carlink.domain.exception.AccountException
import com.oplus.carlink.domain.exception.HttpException
import com.oplus.carlink.domain.exception.TaskException

/**
 * Error code and message carried by the app's exceptions.
 */
object ErrorHandlingUtils {

    /** The code an HTTP, account or task failure carries; 1000 (unknown) for any other. */
    @JvmStatic
    fun getErrorCode(e: Throwable): Int = when (e) {
        is HttpException -> e.code
        is AccountException -> e.code
        is TaskException -> e.code
        else -> 1000
    }

    /** The failure's own message, or [default] when it has none. */
    @JvmStatic
    fun getErrorMessage(e: Throwable, default: String): String = when (e) {
        is HttpException -> e.msg
        is AccountException -> e.msg
        else -> e.message
    }.takeUnless { it.isNullOrEmpty() } ?: default
}
