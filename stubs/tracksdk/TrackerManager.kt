// Stand-in for the tracking SDK's tracker (tracksdk.TrackerManager). The SDK uploads events to the
// vendor's statistics server; here the tracker keeps the sent events in memory, in order.
package tracksdk

import android.content.Context
import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList
import trackdata.LogEventData

class TrackerManager private constructor(@JvmField val context: Context) {

    @JvmField
    var appId: String = ""

    /** The events sent, oldest first. */
    val sentEvents = CopyOnWriteArrayList<LogEventData>()

    fun getTrackConfig(): LogConfig = LogConfig

    fun upload(data: LogEventData) {
        sentEvents.add(data)
        Log.d("OplusTrack-OplusTrack", "upload ${data.eventId}/${data.eventName} ${data.getProperties()}")
    }

    companion object {
        @Volatile
        private var instance: TrackerManager? = null

        @JvmStatic
        fun initialize(context: Context) {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) instance = TrackerManager(context.applicationContext ?: context)
                }
            }
        }

        /** The tracker once initialized, or null; the first app id asked for becomes its own. */
        @JvmStatic
        fun getInstance(appId: String): TrackerManager? = instance?.also { if (it.appId.isEmpty()) it.appId = appId }
    }
}
