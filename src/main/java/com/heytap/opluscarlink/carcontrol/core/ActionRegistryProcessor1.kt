/*
 * Runs the registry action named by method with the registry's context, Gson and raw params, and
 * returns its result as a string: strings pass through, and anything else except Unit is
 * serialized with Gson.
 */
package com.heytap.opluscarlink.carcontrol.core

import com.oplus.carlink.domain.utils.LogUtils2
import processor.UniversalProcessor

class ActionRegistryProcessor1(private val registry: ActionRegistry<Any>) : UniversalProcessor {

    override suspend fun request(method: String, params: String): String {
        return try {
            val action = registry.actions[method]
                ?: throw NoSuchElementException("params")
            val result = action.invoke(registry.context, registry.gson, params)

            // Unit results are answered with an empty JSON object
            if (result == Unit) {
                "{}"
            } else if (result is String) {
                result
            } else {
                registry.gson.toJson(result)
            }
        } catch (throwable: Throwable) {
            LogUtils2.error("ActionRegistry", "error", throwable)
            throw throwable
        }
    }

    override fun name(): String = registry.name
}
