/*
 * Fallback adapter used when no tracking backend is available; its track discards every event.
 */
package com.heytap.nearx.net.track

internal class NoneTrackAdapter : TrackAdapter() {

    override fun track(type: Int, categoryId: String, eventId: String) {
        // Do nothing.
    }
}
