// Stand-in for the system self-update (SAU) client's check builder, which app/update/SauUpdateChecker
// fills and asks which check path to take. No self-update service is on this device, so neither path
// is taken and no check starts.
package app.cache

import android.content.Context
import android.os.Handler
import updatecheck.BluetoothKeyCheckModel
import java.lang.ref.WeakReference

class SpaceItemDecoration {
    var initialized = false
    var context: Context? = null
    var checkType = 0
    var callback: JsonCacheManager? = null
    var packageName: String? = null
    var titleColor = 0
    var calnoMexAdapter: CalnoMexAdapter? = null
    var mainHandler: Handler? = null
    var checkModel: BluetoothKeyCheckModel? = null

    /** The update service's own dialog path: only where that service is installed. */
    fun shouldShowDialog(): Boolean = false

    /** The in-app check path: only where the update service's client library is present. */
    fun shouldUseJar(): Boolean = false

    /** Closes the update dialog this builder shows; none is shown here. */
    fun dismiss() {
        initialized = false
    }

    /** Holds the builder weakly for the shared handler. */
    class WeakOwner {
        var owner: WeakReference<SpaceItemDecoration>? = null
    }

    companion object {
        @JvmStatic
        var themeResId = 0
    }
}
