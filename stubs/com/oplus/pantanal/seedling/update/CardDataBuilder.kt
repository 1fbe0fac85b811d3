// Stand-in for the seedling (fluid card) SDK's card-data port (com.oplus.pantanal.seedling.update.CardDataBuilder):
// turns a card's UI data and options into the bytes sent to the card host.
package com.oplus.pantanal.seedling.update

import com.oplus.pantanal.seedling.bean.SeedlingCard
import org.json.JSONObject

interface CardDataBuilder {
    fun buildByteData(uiCard: SeedlingCard, data: JSONObject?, options: SeedlingCardOptions?): ByteArray
}
