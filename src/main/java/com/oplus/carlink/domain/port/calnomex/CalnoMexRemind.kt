/*
 * Holds one notification event: its ids, a nullable Int status, a nullable String event code and
 * two Long timestamps. The companion constants give the known codes, so callers compare status
 * with the Int constants and eventId with the String ones.
 */
package com.oplus.carlink.domain.port.calnomex

import androidx.annotation.Keep

/**
 * 通知事件
 */
@Keep
data class CalnoMexRemind(

    /**
     * 服务ID
     */
    val serialId: String,

    /**
     * 通知ID
     */
    val alertId: String,

    /**
     * 通知公司ID
     */
    val companyId: String,

    /**
     * 通知状态
     *
     * 0：到达
     * 1：撤消
     * 2：取消
     */
    val status: Int?,

    /**
     * 上报状态
     *
     * 10000：正常到达
     * 10002：取消提醒
     * 10003：提醒被覆盖
     * 20000：通知提醒展示
     * 00000：其他上报状态
     * 20001：跳转第三方APP
     * 20002：第三方APP卸载
     */
    val eventId: String?,

    /**
     * 通知开始时间
     */
    val createTime: Long,

    /**
     * 通知更新时间
     */
    val lastUpdateTime: Long
) {
    companion object {
        /**
         * Event codes are kept as strings, so "00000" keeps its leading zeros and is not read as
         * 0.
         */
        const val EVENT_ARRIVED = "10000"
        const val EVENT_DISMISS = "10002"
        const val EVENT_OVERRIDE = "10003"
        const val EVENT_SHOWED = "20000"
        const val EVENT_OTHER = "00000"
        const val EVENT_CLICKED_JUMP_APP = "20001" // 点击
        const val EVENT_CLICKED_APP_UNINSTALLED = "20002" // 第三方APP卸载
        /**
         * These match the 0, 1 and 2 values listed for status; a null status equals none of them.
         */
        const val STATUS_ARRIVED = 0
        const val STATUS_LIFT = 1
        const val STATUS_DISMISS = 2
    }
}
