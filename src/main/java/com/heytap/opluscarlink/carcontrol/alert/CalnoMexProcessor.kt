/*
 * Serves the "method_car_alert" IPC command: each action name is dispatched to a registry handler,
 * which runs against CalnoMexManager with the registry's Gson, and the string result is returned
 * and also pushed to the callback.
 */
package com.heytap.opluscarlink.carcontrol.alert

import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.IInnerIpcCallback
import kotlinx.coroutines.runBlocking
import ipc.IpcProcessor
import java.util.NoSuchElementException

internal class CalnoMexProcessor(private val registry: CalnoMexRegistry) : IpcProcessor {
    private var callback: IInnerIpcCallback? = null

    override fun getCommand(): String = "method_car_alert"

    override fun setCallback(callback: IInnerIpcCallback?) {
        // A null argument fails the is-check, so passing null keeps any previously stored callback
        // instead of clearing it.
        if (callback is IInnerIpcCallback) {
            this.callback = callback
        }
    }

    /**
     * Blocks the calling thread until the handler finishes on registry.context; an unknown action
     * or a handler exception is logged and rethrown, and in that case the callback is never
     * notified.
     */
    override fun process(actionName: String, args: String): String = runBlocking(registry.context) {
        return@runBlocking runCatching {
            LogUtils2.d("CalnoMexRegistry", "process -> actionName = $actionName, args = $args")
            val handler = registry.findHandler(actionName) ?: throw NoSuchElementException("params")
            val result = handler.invoke(CalnoMexManager, registry.gson, args)
            // Unit results are reported as an empty JSON object, other non-strings are serialized
            val resultString = when (result) {
                Unit -> "{}"
                is String -> result
                else -> registry.gson.toJson(result)
            }
            callback?.result("method_car_alert", resultString)
            return@runCatching resultString
        }.onFailure {
            LogUtils2.e("CalnoMexRegistry", "error", it)
        }.getOrThrow()
    }
}
