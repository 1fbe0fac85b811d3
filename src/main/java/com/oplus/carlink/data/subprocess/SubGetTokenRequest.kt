/*
 * Keeps one shared SubGetTokenRequest, made on first read of instance.value, and forwards token
 * requests to the base request under the name get_token.
 */
package com.oplus.carlink.data.subprocess

import android.os.Bundle
import kotlinx.coroutines.channels.Channel

class SubGetTokenRequest : SubBaseRequest() {
    companion object {
        val instance: Lazy<SubGetTokenRequest> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SubGetTokenRequest()
        }
    }

    suspend fun requestToken(receiveChannel: Channel<Bundle>) {
        super.sendRequest("get_token", receiveChannel)
    }
}
