/*
 * Listener for an asynchronous result: onResult receives the output, and onFailure receives the
 * thrown error.
 */
package com.heytap.nearx.cloudconfig.api

interface Callback<Out> {
    fun onResult(result: Out)
    fun onFailure(throwable: Throwable)

}
