/*
 * Sends the collected fields as a V2 track event, committed to the context for the given type.
 */
package com.heytap.nearx.net.track

import com.heytap.nearx.track.TrackContext
import com.heytap.nearx.track.event.TrackEvent
import logging.Logger

internal class V2TrackAdapter(private val logger: Logger) : TrackAdapter() {

    override fun track(type: Int, categoryId: String, eventId: String) {
        logger.debug("TrackAdapter", "V2TrackAdapter.track ${data.toString()}")
        // The event is built from an empty string and eventId, then gets each collected field in
        // insertion order.
        val event = TrackEvent("", eventId)
        data.forEach { (k, v) -> event.add(k, v) }
        event.commit(TrackContext.get(type))
    }
}
