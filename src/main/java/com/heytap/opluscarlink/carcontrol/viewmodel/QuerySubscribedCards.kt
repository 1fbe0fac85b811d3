package com.heytap.opluscarlink.carcontrol.viewmodel

import com.heytap.opluscarlink.carcontrol.utils.CardRequestUtils

/**
 * 订阅卡片
 */
internal suspend fun CarControlDetailViewModel.querySubscribedCards() {
    // The query gives one Int (0 unsupported/failed, 1 shown, 2 not shown); the collector turns it
    // into the page's card and vehicle prompts.
    CardRequestUtils.queryAllSubscribedCards()
        .collect(QuerySubscribedCardsCollector(this))
}
