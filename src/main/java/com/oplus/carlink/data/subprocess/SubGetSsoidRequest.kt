/*
 * Provides a lazily created singleton for ssoid requests, shared by all callers. Its requestSsoid
 * passes the method name and channel unchanged to SubBaseRequest.
 */
package com.oplus.carlink.data.subprocess

import android.os.Bundle
import kotlinx.coroutines.channels.Channel
import kotlin.LazyThreadSafetyMode

/**
 *
 *  Description: 获取Ssoid接口进程间通信请求类
 *
 */
class SubGetSsoidRequest : SubBaseRequest() {
    companion object {
        val instance: SubGetSsoidRequest by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            SubGetSsoidRequest()
        }
    }

    override suspend fun requestSsoid(requestMethod: String, channel: Channel<Bundle>) {
        super.requestSsoid(requestMethod, channel)
    }
}
