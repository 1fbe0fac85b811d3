package com.heytap.opluscarlink.carcontrol.viewmodel

import com.heytap.opluscarlink.carcontrol.utils.CardRequestUtils

/**
 * 订阅卡片
 */
internal suspend fun CarControlDetailViewModel.querySubscribedCards() {
    // The query gives one Int (the cards' subscribe state); the collector publishes it and the
    // vehicle prompt state on the view model.
    CardRequestUtils.queryAllSubscribedCards()
        .collect(QuerySubscribedCardsCollector(this))
}
