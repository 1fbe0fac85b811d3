/*
 * Holds a call's starting network type and its subtypes; toString gives, for example, "wifi-a;b",
 * or "wifi-null" when there are no subtypes.
 */
package com.heytap.nearx.taphttp.statitics.bean

data class NetworkTypeStat(
    val callStartType: String,
    val subType: List<String> = ArrayList()
){
    override fun toString(): String {
        return "$callStartType-${if(subType.isNotEmpty())subType.joinToString (";") else "null"}"
    }
}
