/*
 * Runnable that passes error to callback.onError unchanged; type 0 and every other type take the
 * same path.
 */
package com.oplus.carlink.data.rke

class ErrorDispatchTask(
    private val type: Int,
    private val callback: ResultCallback<*>,
    private val error: Throwable?
) : Runnable {

    override fun run() {
        when (type) {
            0 -> {
                callback.onError(error)
            }
            else -> {
                callback.onError(error)
            }
        }
    }

}
