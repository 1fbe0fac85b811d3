/*
 * Card-creation hook that only logs the new card's id and upk version code and changes nothing
 * else.
 */
package com.heytap.opluscarlink.carcontrol.alert

import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.pantanal.seedling.bean.SeedlingCard

internal suspend fun CalnoMexSeedlingCardWidgetProvider.onCardCreate(card: SeedlingCard) {
    LogUtils2.logDebugLong(
        "CalnoMexSeedlingCardWidgetProvider",
        "onCardCreate: ${card.cardId}}, upkVersionCode, ${card.upkVersionCode}"
    )
}
