/*
 * Runnable that delivers a fixed Int to callback.onResult when run.
 */
package com.oplus.carlink.data.rke

class IntResultDispatcher(private val callback: ResultCallback<Int?>, private val value: Int) : Runnable {
    override fun run() {
        callback.onResult(value)
    }
}
