package com.heytap.opluscarlink.carcontrol.viewmodel

import com.heytap.opluscarlink.carcontrol.utils.CardRequestUtils
import com.oplus.carlink.domain.utils.LogUtils2

/**
 * 订阅卡片
 */
internal suspend fun CarControlDetailViewModel.querySubscribedCards() {
    CardRequestUtils.queryAllSubscribedCards()
        .collect { response ->
            response?.let {
                // A null or failed response leaves the previous cards untouched; only a successful
                // one replaces the whole list.
                if (it.flowState.isSuccess) {
                    cardViewItems.clear()
                    // Keeps only cards whose cardIoType is 2; map keys are dropped.
                    cardViewItems.addAll(it.cardBeanList.filterValues { cardBean->
                        cardBean.cardIoType==2
                    }
                        .map { (_, v) ->
                        v.cardViewItem
                    })
                } else {
                    LogUtils2.e(TAG, "获取卡片失败，${it.flowState.errorMsg}")
                }
            } }
}
