/*
 * Success-or-error callback whose contravariant T lets a broader callback accept narrower results.
 */
package com.oplus.carlink.data.rke

interface ResultCallback<in T> {
    fun onError(th: Throwable?)

    fun onResult(t: T)
}
