// Stand-in for the account SDK's token-checked result handler (com.platform.usercenter.basic.core.mvvm.protocol.BaseProtocolTokenHandle):
// a CoreResponse whose code says the token is no longer valid goes to onTokenInvalid; any other result to onResult.
package com.platform.usercenter.basic.core.mvvm.protocol

import com.platform.usercenter.basic.core.mvvm.CoreResponse

abstract class BaseProtocolTokenHandle {
    protected abstract fun onResult(result: Any?)

    protected abstract fun onTokenInvalid()

    companion object {
        private val TOKEN_INVALID_CODES = setOf(401, 403)

        @JvmStatic
        fun handleResult(handle: BaseProtocolTokenHandle, result: Any?) {
            if (result is CoreResponse<*> && result.code in TOKEN_INVALID_CODES) {
                handle.onTokenInvalid()
            } else {
                handle.onResult(result)
            }
        }
    }
}
