/*
 * Parses a JSON object into one RkeInstructionDbBean.RangeConf, returning null for null, empty,
 * whitespace-only or malformed input, so callers must handle null.
 */
package com.heytap.opluscarlink.commonlayer.database.converter

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.RkeInstructionDbBean
import com.oplus.carlink.domain.utils.LogUtils2

object RangeConfConverter {

    @JvmStatic
    fun parseRangeConf(jsonStr: String?): RkeInstructionDbBean.RangeConf? {
        // Unlike the list converters, empty input yields null here, after a warning log.
        if (jsonStr.isNullOrEmpty()) {
            LogUtils2.w("RangeConfConverter", "jsonStr is null or empty")
            return null
        }
        if (jsonStr.isBlank()) {
            return null
        }
        return try {
            // Integral numbers in untyped fields parse as Long, others as Double.
            val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
            gson.fromJson(jsonStr, object : TypeToken<RkeInstructionDbBean.RangeConf>() {}.type)
        } catch (e: JsonSyntaxException) {
            null
        }
    }
}
