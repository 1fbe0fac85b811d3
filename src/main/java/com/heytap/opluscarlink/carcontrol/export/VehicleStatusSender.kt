/*
 * Forwards a vehicle status that may be null to a channel unchanged, either through a sender
 * instance or through the SendChannel extension.
 */
package com.heytap.opluscarlink.carcontrol.export

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel

/**
 * 用于处理车辆状态调用解析后的响应
 */
class VehicleStatusSender(
    private val channel: Channel<Int?>,  // 存储设备状态响应
    private val status: Int?,           // 设备状态（可为空）
) {
    // 发送状态
    suspend fun run() {
        channel.send(status)
    }
}

/**
 * 将回调返回的车辆状态发送到通道
 */
internal suspend fun SendChannel<Int?>.sendVehicleStatus(status: Int?) {
    // A null status is sent as a value, not skipped.
    this.send(status)
}
