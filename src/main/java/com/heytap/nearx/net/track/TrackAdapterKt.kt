/*
 * Converts a string map to a JSONObject and writes null values as empty strings.
 */
package com.heytap.nearx.net.track

import org.json.JSONObject

fun toJSONObject(params: Map<String, String?>): JSONObject {
    val jsonObject = JSONObject()
    for ((key, value) in params) {
        jsonObject.put(key, value ?: "")
    }
    return jsonObject
}
