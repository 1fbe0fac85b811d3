/*
 * Runnable that delivers an error to a ResultCallback, either unchanged or as a mapped RKE error
 * code.
 */
package com.oplus.carlink.data.rke

import androidx.core.util.CommonUtils

class ErrorCallbackTask private constructor(
    private val type: Int,
    private val callback: ResultCallback<*>,
    private val error: Throwable?
) : Runnable {

    /**
     * Callback first selects type 1, which forwards error as it is.
     */
    constructor(
        callback: ResultCallback<*>,
        error: Throwable?
    ) : this(1, callback, error)

    /**
     * Error first selects type 0, which maps a numeric message, for example "12" becomes
     * Throwable(mapRkeErrorCode(12).toString()); with a null error or message nothing is
     * delivered.
     */
    constructor(error: Throwable?, callback: ResultCallback<*>) : this(0, callback, error)

    override fun run() {
        when (type) {
            0 -> {
                error?.message?.toInt()?.let {
                    callback.onError(Throwable(CommonUtils.mapRkeErrorCode(it).toString()))
                }
            }
            else -> {
                callback.onError(error)
            }
        }
    }

}
