/*
 * Reports a string map to the 3.0 tracking SDK as a JSON object under the given event group and
 * id; only a NoClassDefFoundError makes it return false.
 */
package com.heytap.nearx.taphttp.statitics

import com.oplus.nearx.track.TrackApi

import org.json.JSONObject

import logging.Logger

/**
 *@Describe：通过3.0的数据上报
 *
 */
object StatisticV3 {
    private fun toJSONObject(map: Map<String, String>): JSONObject {
        return JSONObject().apply {
            map.forEach {
                put(it.key,it.value?:"")
            }
        }
    }
    fun statistic(logger: Logger, eventGroup : String,map: Map<String,String>,eventId : String): Boolean {
        return try {
            val jsonObject = toJSONObject(map)
            // The event is tracked under a fixed numeric instance id rather than the
            // HttpStatHelper.APP_CODE used by the other two reporters.
            TrackApi.getInstance(20214L).track(eventGroup,eventId,jsonObject)
            logger.info("Statistics-Helper","统计数据已通过3.0上报", null)
            true
        } catch (e: Exception) {
            true
        } catch (t: Throwable) {
            // 未集成该统计SDK时视为上报失败
            t !is NoClassDefFoundError
        }
    }
}
