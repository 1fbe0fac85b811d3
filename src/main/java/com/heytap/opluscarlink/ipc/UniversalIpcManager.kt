/*
 * Holds one process-wide binder stub that dispatches string IPC requests to processors keyed by
 * name: registerProcessor fills the map and replaces any same-named entry, and request looks up
 * the method name there and blocks until that processor answers.
 */
package com.heytap.opluscarlink.ipc

import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.IUniversalIpcInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import processor.UniversalProcessor
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

private const val TAG = "UniversalIpcManager"

object UniversalIpcManager {
    /**
     * The stub is created on first access to value, so onCreate and onBind share the same
     * instance.
     */
    val universalIpcInterface = lazy { DefaultUniversalIpcInterface() }
    val initialized = AtomicBoolean(false)

    class DefaultUniversalIpcInterface : IUniversalIpcInterface.Stub() {
        private val processors = HashMap<String, UniversalProcessor>()

        fun registerProcessor(processor: UniversalProcessor) {
            LogUtils2.logInfo(TAG, "register " + processor.name())
            processors[processor.name()] = processor
        }

        override fun request(method: String, params: String, args: String): String? {
            // Runs the processor on Dispatchers.IO while the calling binder thread waits for the
            // result.
            return runBlocking(Dispatchers.IO) {
                try {
                    // A missing processor and a null result are both reported as failures
                    processors[method]?.request(params, args)
                        ?: throw NullPointerException("$method UniversalProcessor is null")
                } catch (e: Throwable) {
                    LogUtils2.e(TAG, "error", e)
                    throw e
                }
            }
        }
    }
}
