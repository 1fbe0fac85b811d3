/*
 * Assigns a numeric code to each kind of channel message.
 */
package com.oplus.carlink.domain.entity.channel

import android.util.SparseArray

/**
 * Codes 1 to 12 run consecutively, while ERROR_MESSAGE uses 101 and UNKNOWN uses -10000, so the
 * codes do not match the enum ordinals.
 */
enum class ChannelCode(val code:Int) {
    CAR_INFO_LIST_CODE(1),        //请求车列表
    CAR_STATUS_CODE(2), //请求车的状态
    CAR_CONTROL_CODE(3), //车控制
    CAR_CONTROL_RESULT_CODE(4),//车控制结果
    GET_AP_ID(5) , //获取apid。
    ACTIVE_CAR_CODE(6),
    ACTIVE_CAR_RESULT(7),
    SHOW_CARD(8), //显示卡片
    HIDE_CARD(9), //隐藏卡片
    CLOSE_CHANNEL(10),    //关闭通道
    CAR_CACHED_STATUS(11),   //请求车的缓存状态
    ROUTE_UI(12),
    ERROR_MESSAGE(101),
    UNKNOWN(-10000);

    companion object {
        @JvmField
        val channelCode2Message: SparseArray<String> = SparseArray()
    }

}
