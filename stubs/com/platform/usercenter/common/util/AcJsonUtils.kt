// Stand-in for the account SDK's JSON helper (com.platform.usercenter.common.util.AcJsonUtils), on Gson.
package com.platform.usercenter.common.util

import com.google.gson.Gson

object AcJsonUtils {
    private val gson = Gson()

    @JvmStatic
    fun toJson(value: Any?): String = gson.toJson(value)

    @JvmStatic
    fun <T> fromJson(json: String?, type: Class<T>): T? =
        if (json.isNullOrEmpty()) null else runCatching { gson.fromJson(json, type) }.getOrNull()
}
