/*
 * Names the two subscribe queries: whether subscribing is supported, and the list of subscribed
 * cards.
 */
package com.oplus.card.request

enum class CardsSubscribeMethodType {
    SUPPORT_SUBSCRIBE,//是否支持订阅
    SUBSCRIBEED_CARDS,//已订阅卡片列表
}
