/*
 * Describes one card to subscribe: its identity, package and type, plus optional flags. By default
 * the scene is the value of SubscribeScene.ASSISTANT_SCREEN_AND_LAUNCHER.
 */
package com.oplus.assistantscreen.subscribe.bean

import androidx.annotation.Keep

@Keep
data class SubscribeCardData(
    // 卡片唯一标识
    val serviceId: String,
    // 卡片包名
    val subscribePackageName: String,
    // 卡片类型
    val cardType: String,
    // 是否需要跳过订阅页面
    val isPassSubscribePanel: Boolean = false,
    // 订阅场景
    val subscribeScene: Int = SubscribeScene.ASSISTANT_SCREEN_AND_LAUNCHER.value,
    // 是否支持吐司卡片
    val isSupportSneakBar: Boolean = false,
    // 是否需要先订阅再跳转
    val isSubscribeBeforeJump: Boolean = false
)
