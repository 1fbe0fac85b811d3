/*
 * Rebuilds a deep-link URL from its query string: each parameter is read, values shaped like a
 * JSON object become option tables, and a new URL is built with one chosen value per table, the
 * plain values, an id parameter and the original fragment. parseLinkParams calls
 * parseQueryParameters first, then takes each table's value either from its DEFAULT entry or from
 * the matching key in launchOptions. Parse failures are logged and fall back to the raw string or
 * to the input URL, while a table choice that cannot be resolved ends in null.
 */
package com.oplus.carlink.domain.utils

import android.net.Uri
import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.carlink.domain.entity.ParameterResult

object UriUtil {
    private const val TAG = "UriUtil"

    /**
     * 解析URI的查询参数
     *
     * @param uri 待解析的URI对象
     * @return 包含查询参数的映射表(键值对)
     */
    @JvmStatic
    fun parseQueryParameters(uri: Uri): LinkedHashMap<String, String> {
        // LinkedHashMap keeps the parameters in the order queryParameterNames yields them, so the
        // rebuilt URL keeps that order too.
        val parameters = LinkedHashMap<String, String>()
        
        // 获取查询参数名称列表
        uri.queryParameterNames.forEach { paramName ->
            // 获取该参数名称的所有值列表
            val paramValues = uri.getQueryParameters(paramName)
            // 只取第一个值作为参数值
            if (paramValues.isNotEmpty()) {
                // A repeated name such as a=1&a=2 keeps only 1; getQueryParameters hands the
                // values back already percent-decoded.
                parameters[paramName] = paramValues[0]
            }
        }
        
        return parameters
    }

    /**
     * Returns url untouched when it has no query parameters, the rebuilt URL on success, and null
     * when any table parameter cannot be resolved.
     */
    @JvmStatic
    fun parseLinkParams(id: String, url: String?, launchOptions: Bundle?, useDefaultValue: Boolean): String? {
        val params = mutableMapOf<String, Any?>()
        try {
            val uri = Uri.parse(url)
            val parameters = parseQueryParameters(uri)
            if (!parameters.isNullOrEmpty()) {
                parameters.forEach { entry ->
                    // 形如 {...} 的参数值按JSON对象解析为Map，解析失败则保留原字符串
                    if (entry.value.startsWith('{') && entry.value.endsWith('}')) {
                        try {
                            // Gson reads JSON numbers in such a map as Double, so {"DEFAULT":1}
                            // later yields the text 1.0.
                            val type = object : TypeToken<Map<String, Any?>>() {}.type
                            val paramsMap : Map<String, Any?> = Gson().fromJson(entry.value, type)
                            params[entry.key] = paramsMap
                        } catch (e: Throwable) {
                            params[entry.key] = entry.value
                        }
                    } else {
                        params[entry.key] = entry.value
                    }
                }
            }
        } catch (e: Throwable) {
            LogUtils2.logErrorWithThrowable(TAG,"parseUriParameters: ${e.message}", e)
        }
        LogUtils2.logDebugLong(TAG,"params:$params")
        // With no parameters there is nothing to rewrite, so the input is handed back as is.
        if (params.isEmpty()) {
            return url
        }
        val uri = Uri.parse(url)
        val result = mutableMapOf<String, ParameterResult>()
        params.forEach { entry ->
            result[entry.key] = if (entry.value is Map<*, *>) {
                val paramsMap = entry.value as Map<String, Any>
                // For a table: it parsed as a map, whether it is empty, whether it has an
                // exact-case DEFAULT key, and its entries as pairs in their parsed order.
                ParameterResult(
                    true,
                    paramsMap.isEmpty(),
                    paramsMap.containsKey("DEFAULT"),
                    paramsMap.map { item -> Pair(item.key, item.value) }
                )
            } else {
                ParameterResult(false, value = entry.value?.toString() ?: "")
            }
        }

        // Only scheme, authority and path are copied; the old query is dropped and rebuilt below
        // from result, in the same order.
        val builder = Uri.Builder()
            .scheme(uri.scheme)
            .authority(uri.authority)
            .path(uri.path) // 保留原始路径
        try {
            result.forEach { entry ->
                if (entry.value.isMap) {
                    // With useDefaultValue a table appends its DEFAULT entry, matched in any
                    // letter case, so mode={"default":"x","fast":"y"} becomes mode=x; an empty
                    // table or one without such an entry adds nothing.
                    if (useDefaultValue) {
                        if (!entry.value.isEmpty) {
                            entry.value.entries.find { item ->
                                item.first.uppercase() == "DEFAULT"
                            }?.second?.let { second -> builder.appendQueryParameter(entry.key, second.toString()) }
                        }
                    } else {
                        if (launchOptions != null && launchOptions.containsKey(entry.key)) {
                            val breenoValue = launchOptions.getString(entry.key)
                            // A non-empty table maps the launch option's value to an entry by
                            // case-insensitive key, e.g. option fast picks y from
                            // {"DEFAULT":"x","fast":"y"}; an empty table {} passes the option's
                            // value through unchanged.
                            val selectMapParams = if (!entry.value.isEmpty) {
                                entry.value.entries.find { item ->
                                    item.first.uppercase() == breenoValue?.uppercase()
                                }?.second
                            } else {
                                breenoValue
                            }
                            LogUtils2.logDebugLong(TAG, "breenoKeyValue:$breenoValue,selectMapParamsValue:$selectMapParams")
                            // An unmatched or null choice throws, and the outer catch turns that
                            // into a null result.
                            selectMapParams?.let { value ->
                                builder.appendQueryParameter(entry.key, value.toString())
                            } ?: throw IllegalArgumentException("$breenoValue is not find in ${entry.value}")
                        } else {
                            if (entry.value.isRequiredField) {
                                throw IllegalArgumentException("${entry.key} is required")
                            }
                        }
                    }
                } else {
                    // Plain values are copied except direction, which is dropped in any letter
                    // case.
                    if (entry.key.lowercase() != "direction") {
                        builder.appendQueryParameter(entry.key, entry.value.value)
                    }
                }
            }
            // id is appended after every other parameter.
            return builder.appendQueryParameter("id", id)
                .fragment(uri.fragment) // 处理锚点
                .build()
                .toString()
        } catch (e: Throwable) {
            LogUtils2.logError(TAG, "parseLinkParams error:${e.message}")
        }
        return null
    }
}
