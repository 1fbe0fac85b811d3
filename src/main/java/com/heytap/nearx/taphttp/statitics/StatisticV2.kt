/*
 * Reports a string map through the 2.0 tracking SDK by copying each entry into an event committed
 * under the HttpStatHelper.APP_CODE context.
 */
package com.heytap.nearx.taphttp.statitics

import com.heytap.nearx.track.NearxTrackHelper
import com.heytap.nearx.track.TrackContext
import com.heytap.nearx.track.event.TrackEvent

import logging.Logger

/**
 *@Describe：通过2.0的数据上报
 *
 */
object StatisticV2{
    fun statistic(logger: Logger, map: Map<String,String>,eventId : String): Boolean {
        return try {
            // If the SDK is not initialised, nothing is sent, but the method still returns true.
            if (NearxTrackHelper.hasInit){
                val event = TrackEvent("", eventId)
                map.forEach {
                    event.add(it.key, it.value)
                }
                event.commit(TrackContext.get(HttpStatHelper.APP_CODE))
                logger.info("Statistics-Helper","统计数据已通过2.0上报")
            }
            true
        } catch (e: Exception) {
            // Exceptions from building or committing the event are swallowed and count as success.
            true
        } catch (t: Throwable) {
            // 未集成该统计SDK时视为上报失败
            t !is NoClassDefFoundError
        }
    }
}
