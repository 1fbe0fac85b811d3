/*
 * Parses a JSON array into a list of RkeInstructionDbBean.ResultConf: null or empty input gives an
 * empty list, while whitespace-only or malformed JSON gives null.
 */
package com.heytap.opluscarlink.commonlayer.database.converter

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken
import com.heytap.opluscarlink.commonlayer.database.bean.carcontrol.RkeInstructionDbBean
import com.oplus.carlink.domain.utils.LogUtils2

object ResultConfConverter {

    @JvmStatic
    fun parseResultConfList(jsonStr: String?): List<RkeInstructionDbBean.ResultConf>? {
        if (jsonStr.isNullOrEmpty()) {
            LogUtils2.w("ResultConfConverter", "jsonStr is null or empty")
            return emptyList()
        }
        // Only non-empty text gets here, so this catches whitespace-only strings such as three
        // spaces.
        if (jsonStr.isBlank()) {
            return null
        }
        return try {
            val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
            gson.fromJson(jsonStr, object : TypeToken<List<RkeInstructionDbBean.ResultConf>>() {}.type)
        } catch (e: JsonSyntaxException) {
            // Only JsonSyntaxException is caught; malformed JSON therefore yields null.
            null
        }
    }
}
