/*
 * Holds the single apId string carried over the channel.
 */
package com.oplus.carlink.domain.entity.channel

import androidx.annotation.Keep

@Keep
//channel数据结构定义
data class ChannelDataApId(val apId:String)
