// Stand-in for the tracking SDK's app registry (apputils.AppUtils2): the app code of each
// application that initialized tracking.
package apputils

import android.app.Application
import java.util.concurrent.ConcurrentHashMap

object AppUtils2 {
    @JvmField
    val appCodes = ConcurrentHashMap<Application, String>()
}
