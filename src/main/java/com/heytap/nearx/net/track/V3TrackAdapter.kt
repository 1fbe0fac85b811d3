package com.heytap.nearx.net.track

import com.oplus.nearx.track.TrackApi
import logging.Logger2

internal class V3TrackAdapter(private val logger: Logger2) : TrackAdapter() {

    override fun track(type: Int, categoryId: String, eventId: String) {
        logger.log("TrackAdapter", "V3TrackAdapter.track $data")
        val jsonObject = toJSONObject(data)
        // Uses the same id as hasV3 and initTrackV3.
        TrackApi.getInstance(20214L).track(categoryId, eventId, jsonObject)
    }
}
