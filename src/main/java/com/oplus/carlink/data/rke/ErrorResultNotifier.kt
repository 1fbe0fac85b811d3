/*
 * Runnable that hands an error to a ResultCallback, normalized to a numeric code unless isError is
 * set.
 */
package com.oplus.carlink.data.rke

import androidx.core.util.CommonUtils

class ErrorResultNotifier(private val isError: Boolean, private val callback: ResultCallback<*>, private val error: Throwable?) : Runnable {
    override fun run() {
        if (isError) {
            callback.onError(error)
            return
        }
        val errorMessage = error?.message
        // A message of "12" yields mapRkeErrorCode(12) as text, while a null or non-numeric
        // message yields "-1".
        val intCode = errorMessage?.toIntOrNull()
        if (intCode != null) {
            callback.onError(Throwable(CommonUtils.mapRkeErrorCode(intCode).toString()))
        } else {
            callback.onError(Throwable("-1"))
        }
    }
}
