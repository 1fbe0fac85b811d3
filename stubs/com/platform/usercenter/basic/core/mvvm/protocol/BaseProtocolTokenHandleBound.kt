// Stand-in for the account SDK's token-checked server call (com.platform.usercenter.basic.core.mvvm.protocol.BaseProtocolTokenHandleBound):
// a CoreResponse whose code says the token is no longer valid signs the account out; any other answer goes
// to onResult.
package com.platform.usercenter.basic.core.mvvm.protocol

import com.platform.usercenter.basic.core.mvvm.CoreResponse

abstract class BaseProtocolTokenHandleBound<T> {
    /** Called with each answer whose token was still accepted. */
    protected abstract fun onResult(response: CoreResponse<T>?)

    /** Called when the server refused the token. */
    protected abstract fun onTokenInvalid()

    companion object {
        /** Server codes that mean the token is no longer accepted. */
        private val TOKEN_INVALID_CODES = setOf(401, 403)

        @JvmStatic
        fun handleResponse(bound: BaseProtocolTokenHandleBound<*>?, response: CoreResponse<*>?) {
            @Suppress("UNCHECKED_CAST")
            val b = bound as BaseProtocolTokenHandleBound<Any?>? ?: return
            if (response != null && response.code in TOKEN_INVALID_CODES) {
                b.onTokenInvalid()
            } else {
                @Suppress("UNCHECKED_CAST")
                b.onResult(response as CoreResponse<Any?>?)
            }
        }
    }
}
