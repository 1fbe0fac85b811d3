/*
 * Sends the collected fields to V3 TrackApi as a JSONObject under the category and event ids.
 */
package com.heytap.nearx.net.track

import com.oplus.nearx.track.TrackApi
import logging.Logger

internal class V3TrackAdapter(private val logger: Logger) : TrackAdapter() {

    override fun track(type: Int, categoryId: String, eventId: String) {
        logger.debug("TrackAdapter", "V3TrackAdapter.track $data")
        val jsonObject = toJSONObject(data)
        // Uses the same instance id that hasV3 probes and initTrackV3 initializes.
        TrackApi.getInstance(20214L).track(categoryId, eventId, jsonObject)
    }
}
