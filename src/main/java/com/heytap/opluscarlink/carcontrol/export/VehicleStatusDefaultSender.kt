/*
 * Sends -1 on the channel as the vehicle status each time run is called.
 */
package com.heytap.opluscarlink.carcontrol.export

import kotlinx.coroutines.channels.Channel

/**
 * 默认的设备状态响应发送器
 * - function: run
 */
class VehicleStatusDefaultSender(
    private val channel: Channel<Int>  // 存储发送的设备状态响应
) {
    suspend fun run() {
        // 默认返回一个响应值 -1
        channel.send(-1)
    }
}
