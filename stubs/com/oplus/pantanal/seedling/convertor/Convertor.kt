// Stand-in for the seedling (fluid card) SDK's converters (com.oplus.pantanal.seedling.convertor.*): ConvertorFactory
// hands out one instance per converter class; JsonToSeedlingCardOptionsConvertor writes card options as the JSON
// the card host reads (only the options that are set).
package com.oplus.pantanal.seedling.convertor

import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

interface Convertor<S, T> {
    fun from(source: S): T
}

object ConvertorFactory {
    private val instances = ConcurrentHashMap<Class<*>, Any>()

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> get(type: Class<T>): T =
        instances.getOrPut(type) { type.getDeclaredConstructor().newInstance() } as T
}

class JsonToSeedlingCardOptionsConvertor : Convertor<SeedlingCardOptions, JSONObject> {
    override fun from(source: SeedlingCardOptions): JSONObject {
        val json = JSONObject()
        source.declaredComponent?.let { json.put("declaredComponent", it) }
        source.pageData?.let { json.put("pageData", it) }
        json.put("isCache", source.isCache)
        json.put("isQueue", source.isQueue)
        json.put("forceUpdate", source.forceUpdate)
        json.put("priority", source.priority)
        source.grade?.let { json.put("grade", it) }
        source.hasHeader?.let { json.put("hasHeader", it) }
        source.needCollapse?.let { json.put("needCollapse", it) }
        source.cancelPanelActionConfig?.let { json.put("cancelPanelActionConfig", it.name) }
        source.supportedHosts?.let { hosts -> json.put("supportedHosts", JSONObject(hosts.mapKeys { it.key.name })) }
        source.cardVisibility?.let { hosts -> json.put("cardVisibility", JSONObject(hosts.mapKeys { it.key.name })) }
        return json
    }
}
