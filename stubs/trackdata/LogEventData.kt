// Stand-in for the tracking SDK's event record (trackdata.LogEventData): one event as it is sent.
package trackdata

import android.content.Context
import org.json.JSONObject

class LogEventData(
    @JvmField val context: Context,
    @JvmField val appId: String?,
    @JvmField val eventId: String,
    @JvmField val eventName: String,
) {
    @JvmField
    val extras: MutableMap<String, Any> = LinkedHashMap()

    private val properties = LinkedHashMap<String, String?>()

    fun setProperties(map: Map<String, String?>) {
        properties.clear()
        properties.putAll(map)
    }

    fun getProperties(): Map<String, String?> = properties

    /** The properties as JSON, as the log provider stores them. */
    val logMap: String
        get() = JSONObject(properties as Map<*, *>).toString()
}
