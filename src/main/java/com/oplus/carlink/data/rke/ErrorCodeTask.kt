/*
 * Runnable that parses an error's message as an integer, maps it through
 * CommonUtils.mapRkeErrorCode and passes the mapped code as a new Throwable to callback.onError.
 */
package com.oplus.carlink.data.rke

import androidx.core.util.CommonUtils

class ErrorCodeTask(
    private val type: Int,
    private val callback: ResultCallback<*>,
    private val error: Throwable?
) : Runnable {

    override fun run() {
        when (type) {
            0 -> {
                error?.message?.toInt()?.let {
                    val errorMsg = CommonUtils.mapRkeErrorCode(it).toString()
                    callback.onError(Throwable(errorMsg))
                }
            }
            else -> {
                // Non-zero types parse leniently: a null error, a null message or non-integer text
                // such as "abc" produces Throwable("3") instead.
                error?.message?.toIntOrNull()?.let {
                    val errorMsg = CommonUtils.mapRkeErrorCode(it).toString()
                    callback.onError(Throwable(errorMsg))
                } ?: callback.onError(Throwable("3"))
            }
        }
    }

}
