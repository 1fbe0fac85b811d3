package com.oplus.carlink.data.interprocess

import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import ipc.IpcProcessor
import java.util.concurrent.ConcurrentHashMap

/**
 * The processors InnerIpcService serves, by command: a request names the command of the
 * processor that handles it. The digital-key ones share one [RkeIpcSource].
 */
object ProcessorRegistry {
    val processors: MutableMap<String, IpcProcessor> = ConcurrentHashMap()

    fun register(processor: IpcProcessor) {
        processors[processor.getCommand()] = processor
    }

    init {
        val source = RkeIpcSource({ CarStateManager.instance.rkeSdkProcessor.getUserAuthenticationGracePeriod(it) })
        register(ConnectVehicleProcessor(source))
        register(GetVehicleStatusProcessor(source))
        register(RegisterVehicleStatusProcessor(source))
        register(GetVerifySettingProcessor(source))
        register(SaveVerifySettingProcessor(source))
        register(CheckCarAccountProcessor())
    }
}
