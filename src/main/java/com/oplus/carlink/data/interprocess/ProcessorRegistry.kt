package com.oplus.carlink.data.interprocess

import ipc.IpcProcessor
import java.util.concurrent.ConcurrentHashMap

/**
 * The processors InnerIpcService serves, by command: a request names the command of the
 * processor that handles it. The digital-key ones share one [RkeIpcSource]; "get_verify_setting"
 * (GetVerifySettingProcessor) is registered by whoever reads the grace period as the verify
 * setting shows it (the RKE processor).
 */
object ProcessorRegistry {
    val processors: MutableMap<String, IpcProcessor> = ConcurrentHashMap()

    fun register(processor: IpcProcessor) {
        processors[processor.getCommand()] = processor
    }

    init {
        val source = RkeIpcSource()
        register(ConnectVehicleProcessor(source))
        register(GetVehicleStatusProcessor(source))
        register(RegisterVehicleStatusProcessor(source))
        register(SaveVerifySettingProcessor(source))
        register(CheckCarAccountProcessor())
    }
}
