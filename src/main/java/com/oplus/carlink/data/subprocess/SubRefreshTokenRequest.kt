/*
 * Singleton that passes the "refresh_token" type and the given channel to
 * SubBaseRequest.sendMessage.
 */
package com.oplus.carlink.data.subprocess

import android.os.Bundle
import kotlinx.coroutines.channels.Channel

class SubRefreshTokenRequest : SubBaseRequest() {

    companion object {
        val instance by lazy (LazyThreadSafetyMode.SYNCHRONIZED) { SubRefreshTokenRequest() }
    }

    suspend fun sendRefreshToken(data: Channel<Bundle>) {
        super.sendMessage("refresh_token",  data)
    }
}
