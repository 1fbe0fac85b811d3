// Stand-in for the v2 tracking SDK's event (com.heytap.nearx.track.event.TrackEvent): fields are added, then the
// event is committed to a TrackContext, which keeps it (only once the SDK is set up).
package com.heytap.nearx.track.event

import com.heytap.nearx.track.NearxTrackHelper
import com.heytap.nearx.track.TrackContext

class TrackEvent(val group: String, val eventId: String) {
    private val fields = LinkedHashMap<String, String>()

    fun add(key: String, value: String): TrackEvent = apply { fields[key] = value }

    fun commit(context: TrackContext) {
        if (NearxTrackHelper.hasInit) context.events.add(eventId to HashMap(fields))
    }
}
