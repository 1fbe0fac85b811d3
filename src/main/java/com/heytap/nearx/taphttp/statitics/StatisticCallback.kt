/*
 * Callback that receives one custom statistics event: its context, source number, code, group and
 * string fields.
 */
package com.heytap.nearx.taphttp.statitics

import android.content.Context

/**
 * 统计结果的回调
 */
interface StatisticCallback {
    fun recordCustomEvent(context: Context, eventFrom: Int, eventCode: String,eventGroup : String,
                          map: Map<String, String>)
}
