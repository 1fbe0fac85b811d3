// Stand-in for the tracking SDK's local log store (statisticsprovider.LogProvider): the content
// URI of the system log provider, and the insert of one event into it.
package statisticsprovider

import android.content.ContentValues
import android.net.Uri
import android.util.Log
import trackdata.LogEventData

object LogProvider {
    @JvmField
    val contentUri: Uri = Uri.parse("content://com.oplus.statistics.provider/track_event")

    @JvmStatic
    fun insert(data: LogEventData) {
        val values = ContentValues()
        values.put("appId", 0)
        values.put("appPackage", data.context.packageName)
        values.put("logTag", data.eventId)
        values.put("eventID", data.eventName)
        values.put("logMap", data.logMap)
        try {
            data.context.contentResolver.insert(contentUri, values)
        } catch (e: Exception) {
            Log.e("OplusTrack-LogProvider", "insert failed: ${e.message}")
        }
    }
}
