package com.heytap.opluscarlink.commonlayer.database.wrap

import com.oplus.carlink.domain.utils.LogUtils2

/**
 * Runs one DAO call for the wrappers: a database error is logged and defaultValue comes back
 * instead. (Moved here from androidx.core.util.CommonUtils, where R8 had merged it; the wrappers
 * called it as h_2.U / h_2.wrap.)
 */
fun <T> runOrDefault(action: () -> T, defaultValue: T): T {
    val result = runCatching { action.invoke() }
    result.exceptionOrNull()?.let {
        LogUtils2.logErrorWithThrowable("DATABASE_WRAP","database error",  it)
    }
    // A failure returns defaultValue, but a successful null result stays null. runCatching
    // catches every Throwable, Errors included.
    if (result.isFailure) return defaultValue
    return result.getOrNull() as T
}
