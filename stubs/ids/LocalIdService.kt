// Stand-in for the device-id SDK's in-process id service (ids.LocalIdService): each id is a random
// UUID made once and kept in the app's preferences; the open-id status is "TRUE" once it exists.
package ids

import android.content.Context
import java.util.UUID

class LocalIdService private constructor() {

    object Holder {
        @JvmField
        val instance = LocalIdService()
    }

    fun getIds(context: Context?, idList: List<String>): HashMap<String, String> {
        val result = HashMap<String, String>()
        val prefs = context?.getSharedPreferences("local_id_service", Context.MODE_PRIVATE)
        for (key in idList) {
            if (prefs == null) {
                result[key] = ""
                continue
            }
            val idKey = if (key == "OUID_STATUS") "OUID" else key
            var id = prefs.getString(idKey, null)
            if (id == null) {
                id = UUID.randomUUID().toString()
                prefs.edit().putString(idKey, id).apply()
            }
            result[key] = if (key == "OUID_STATUS") "TRUE" else id
        }
        return result
    }
}
