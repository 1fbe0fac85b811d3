/*
 * Reacts to a device status report by starting a background task on the IO dispatcher that reloads
 * the stored fusion data for that device id and hands it to the device center, so the caller
 * returns at once.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.heytap.opluscarlink.carcontrol.devicecenter.DeviceCenterManager
import com.oplus.carlink.domain.entity.fusion.ConnectionStatus
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 设备状态回调处理对象
 */
private object DeviceStatusCallback : (Int, FlagValue<FusionFlag>, ConnectionStatus) -> Unit {

    /**
     * @param deviceId 设备ID
     * @param fields 数据类型字段
     * @param connectionStatus 连接状态
     */
    override fun invoke(
        deviceId: Int,
        fields: FlagValue<FusionFlag>,
        connectionStatus: ConnectionStatus
    ) {
        // 在IO线程中执行数据处理
        GlobalScope.launch(Dispatchers.IO) {
            // 获取车机融合数据并更新设备信息
            CarFusionDataManager.getCarFusionData(deviceId)?.let {
                // The update runs only when data exists for the id, and a null lookup skips it.
                // Each report starts its own coroutine, so updates for quick repeated reports may
                // finish in any order.
                DeviceCenterManager.getInstance().updateDevice(it)
            }
        }
    }
}
