// Stand-in for the system self-update (SAU) client library's check task, which
// app/update/SauUpdateChecker runs when that library is present. No self-update service is on this
// device, so a check finds no update and tells the callback so.
package updatecheck

import android.content.Context
import app.cache.JsonCacheManager

class BluetoothKeyCheckModel(val context: Context) {
    var requestTag: Any? = null
    var checkType = 0
    var packageName: String? = null
    var callback: JsonCacheManager? = null
    var cancelListener: Any? = null
    var extraData: Any? = null

    inner class CheckTask {
        fun execute(vararg sources: String) {
            callback?.updateEntry(0, false)
        }
    }
}
