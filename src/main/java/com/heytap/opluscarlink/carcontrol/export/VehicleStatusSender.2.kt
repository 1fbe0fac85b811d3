package com.heytap.opluscarlink.carcontrol.export

import kotlinx.coroutines.channels.SendChannel

/**
 * 将回调返回的车辆状态发送到通道
 */
internal suspend fun SendChannel<Int?>.sendVehicleStatus(status: Int?) {
    // Suspends until the channel accepts the value; a null status is sent unchanged.
    this.send(status)
}
