// Stand-in for the seedling (fluid card) SDK's card helpers (com.oplus.pantanal.seedling.util.SeedlingCardUtils).
package com.oplus.pantanal.seedling.util

import com.oplus.pantanal.seedling.bean.SeedlingCard

object SeedlingCardUtils {
    @JvmStatic
    fun describe(card: SeedlingCard): String = "card(${card.cardId}, ${card.serviceId}, ${card.host})"

    @JvmStatic
    fun cardInfo(card: SeedlingCard): String = describe(card)

    @JvmStatic
    fun invokeCallback(callback: (Any?) -> Unit, argument: Any?) = callback(argument)
}
