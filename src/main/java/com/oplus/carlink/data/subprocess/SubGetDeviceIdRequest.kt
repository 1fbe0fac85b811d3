/*
 * Exposes a shared, lazily created SubGetDeviceIdRequest whose fetchDeviceId sends the
 * get_deviceid request through the inherited request with the caller's channel.
 */
package com.oplus.carlink.data.subprocess

import android.os.Bundle
import kotlinx.coroutines.channels.SendChannel

import kotlin.LazyThreadSafetyMode

/**
 * 请求获取设备ID
 */
class SubGetDeviceIdRequest: SubBaseRequest() {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SubGetDeviceIdRequest() }
    }

    suspend fun fetchDeviceId(channel: SendChannel<Bundle>) {
        request("get_deviceid", channel)
    }
}
