/*
 * Callable that accepts a list of values and is constructed with a RetryLogic.
 */
package com.heytap.retry

internal class CloudConfigCtrlCallback(retryLogic : RetryLogic) : (List<Any>) -> Unit {

    override fun invoke(it: List<Any>) {
        throw NullPointerException()
    }
}
