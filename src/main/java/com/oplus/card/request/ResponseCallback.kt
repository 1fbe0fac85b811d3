/*
 * Receives a request's outcome: a result, or an error code with a message.
 */
package com.oplus.card.request

/**
 * 响应回调
 */
interface ResponseCallback<in T> {
    fun onSuccess(result: T)

    fun onError(code: Int, message: String)
}
