// Stand-in for the seedling (fluid card) SDK's intelligent-data bean
// (com.oplus.pantanal.seedling.intelligent.IntelligentData): an event the app reports to the decision engine.
package com.oplus.pantanal.seedling.intelligent

import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import org.json.JSONObject

data class IntelligentData(
    val timestamp: Long,
    val eventCode: Int,
    val eventType: String,
    val params: JSONObject?,
    val extra: JSONObject?,
    val options: SeedlingCardOptions? = null
) {
    fun toJson(): JSONObject = JSONObject()
        .put("timestamp", timestamp)
        .put("eventCode", eventCode)
        .put("eventType", eventType)
        .put("params", params)
        .put("extra", extra)
        .put("options", options?.toString())
}
