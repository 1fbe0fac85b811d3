/*
 * Picks a tracking backend and gathers event fields that a subclass sends on. create prefers a
 * supplied callback, then V3, V2 and V1 in that order, and otherwise returns a no-op adapter.
 * Callers chain add calls and then call track, which reads data.
 */
package com.heytap.nearx.net.track

import android.content.Context
import com.heytap.nearx.taphttp.statitics.StatisticCallback
import logging.Logger

abstract class TrackAdapter {
    companion object {
        fun create(context: Context, callback: StatisticCallback?, logger: Logger): TrackAdapter {
            return when {
                callback != null -> CustomTrackAdapter(context, callback, logger)
                TrackUtil.hasV3() -> V3TrackAdapter(logger)
                TrackUtil.hasV2() -> V2TrackAdapter(logger)
                TrackUtil.hasV1(context) -> V1TrackAdapter(context, logger)
                else -> NoneTrackAdapter()
            }
        }
    }

    /**
     * Keeps insertion order, so fields reach the backend in the order they were added.
     */
    private val dataMap = LinkedHashMap<String, String>()

    abstract fun track(type: Int, categoryId: String, eventId: String)

    val data: Map<String, String>
        get() = dataMap

    fun add(key: String, value: String?): TrackAdapter {
        // A null value is skipped rather than stored, so any earlier value for that key stays.
        value?.let { dataMap[key] = it }
        return this
    }
}
