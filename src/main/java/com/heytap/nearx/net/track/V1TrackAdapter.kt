/*
 * Sends the collected fields through the V1 statistics library as a custom event.
 */
package com.heytap.nearx.net.track

import android.content.Context
import com.heytap.statistics.NearMeStatistics
import com.heytap.statistics.event.BaseEvent
import com.heytap.statistics.event.CustomEvent
import logging.Logger

internal class V1TrackAdapter(private val context: Context, private val logger: Logger) : TrackAdapter() {

    override fun track(type: Int, categoryId: String, eventId: String) {
        logger.debug("TrackAdapter", "V1TrackAdapter.track ${data.toString()}")
        // The category, the event id and the collected data map go into one event. type is passed
        // on to onBaseEvent unchanged.
        val event = CustomEvent(categoryId, eventId, data)
        NearMeStatistics.onBaseEvent(context, type, event as BaseEvent)
    }
}
