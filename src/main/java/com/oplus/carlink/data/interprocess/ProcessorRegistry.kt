package com.oplus.carlink.data.interprocess

import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import ipc.IpcProcessor

/**
 * The inner IPC service's processors, by the command each answers (InnerIpcService looks a
 * request's method up here). The digital-key ones share one [RkeIpcSource].
 */
object ProcessorRegistry {
    val processors: Map<String, IpcProcessor> by lazy {
        val source = RkeIpcSource(CarStateManager.instance.rkeSdkProcessor::getUserAuthenticationGracePeriod)
        listOf(
            ConnectVehicleProcessor(source),
            GetVehicleStatusProcessor(source),
            RegisterVehicleStatusProcessor(source),
            GetVerifySettingProcessor(source),
            SaveVerifySettingProcessor(source),
        ).associateBy { it.command }
    }
}
