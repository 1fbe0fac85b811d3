// Stand-in for the vendor network library's host-callback adapter (com.heytap.nearx.net.track.CustomTrackAdapter):
// hands each event, with the fields added to it, to the StatisticCallback the host app gave.
package com.heytap.nearx.net.track

import android.content.Context
import com.heytap.nearx.taphttp.statitics.StatisticCallback
import logging.Logger

internal class CustomTrackAdapter(
    private val context: Context,
    private val callback: StatisticCallback,
    private val logger: Logger
) : TrackAdapter() {
    override fun track(type: Int, categoryId: String, eventId: String) {
        logger.debug("TrackAdapter", "CustomTrackAdapter.track $data")
        callback.recordCustomEvent(context, type, eventId, categoryId, data)
    }
}
