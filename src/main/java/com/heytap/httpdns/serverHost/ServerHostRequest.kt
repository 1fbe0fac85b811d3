/*
 * Describes one DNS server call: its path, params, headers and flags, plus the mapper and filter
 * that execute uses to convert and accept a result.
 */
package com.heytap.httpdns.serverHost

class ServerHostRequest<RESULT : Any>(
    val path: String,
    val useCache: Boolean = false,
    val header: LinkedHashMap<String, String> = linkedMapOf(),
    val param: LinkedHashMap<String, String> = linkedMapOf(),
    val gslbVersioned: Boolean = false
) {
    /**
     * An existing key is overwritten, so each key appears once in the query.
     */
    fun addParam(key: String, value: String) {
        param[key] = value
    }
    var resultMapper: ((ServerHostResult) -> RESULT?)? = null
    var resultFilter: ((RESULT?) -> Boolean)? = null
}
