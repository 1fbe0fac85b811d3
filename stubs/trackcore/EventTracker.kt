// Stand-in for the tracking SDK's chatty-event tracker (trackcore.EventTracker): events over the
// rate limit are counted per identity instead of being uploaded.
package trackcore

import android.content.Context
import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import trackdata.LogEventData

class EventTracker private constructor() {

    object Holder {
        @JvmField
        val INSTANCE = EventTracker()
    }

    /** Dropped (over the limit) events by appId_eventId_eventName. */
    val chattyCounts = ConcurrentHashMap<String, Int>()

    fun onChatty(context: Context, data: LogEventData) {
        val identity = "${data.appId}_${data.eventId}_${data.eventName}"
        val count = chattyCounts.merge(identity, 1, Int::plus)
        Log.w("OplusTrack-ChattyEventTracker", "${context.packageName} dropped $identity ($count)")
    }
}
