/*
 * Runnable that delivers a fixed Int result to callback.onResult when run.
 */
package com.oplus.carlink.data.rke

class ResultDispatchTask(private val callback: ResultCallback<Int?>, private val result: Int) : Runnable {

    override fun run() {
        callback.onResult(result)
    }

}
