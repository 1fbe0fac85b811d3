package com.oplus.carlink.data.interprocess

import ipc.IpcProcessor
import java.util.concurrent.ConcurrentHashMap

/**
 * The processors InnerIpcService serves, by command: a request names the command of the
 * processor that handles it.
 */
object ProcessorRegistry {
    val processors: MutableMap<String, IpcProcessor> = ConcurrentHashMap()

    fun register(processor: IpcProcessor) {
        processors[processor.getCommand()] = processor
    }
}
