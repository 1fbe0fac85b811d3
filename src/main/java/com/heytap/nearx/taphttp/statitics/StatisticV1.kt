/*
 * Reports a string map as a custom event through the 1.0 statistics SDK and returns whether the
 * report counts as delivered.
 */
package com.heytap.nearx.taphttp.statitics

import android.content.Context

import com.heytap.statistics.NearMeStatistics
import com.heytap.statistics.event.CustomEvent

import logging.Logger

/**
 *@Describe：通过1.0的数据上报
 *
 */
object StatisticV1 {
    fun statistic(context: Context, logger: Logger, map: Map<String,String>,eventId : String): Boolean {
        return try {
            NearMeStatistics.onBaseEvent(
                context,HttpStatHelper.APP_CODE,
                CustomEvent("10000",eventId,map)
            )
            logger.info("Statistics-Helper","统计数据已通过1.0上报")
            true
        } catch (e: Exception) {
            // Any other exception still counts as reported; only a missing class makes the result
            // false.
            true
        } catch (t: Throwable) {
            // 未集成该统计SDK时视为上报失败
            t !is NoClassDefFoundError
        }
    }
}
