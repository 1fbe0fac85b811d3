/*
 * Turns a JSON array into AbilityData using one shared Gson and AbilityTypeToken.
 */
package com.heytap.opluscarlink.commonlayer.port.fusion

import com.google.gson.Gson
import com.oplus.carlink.domain.entity.fusion.AbilityData

object AbilityJsonParser {
    private val gson = Gson()

    fun parseAbilities(json: String): List<AbilityData> =
        gson.fromJson(json, AbilityTypeToken)
}
