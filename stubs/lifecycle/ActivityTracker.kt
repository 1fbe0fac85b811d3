// Stand-in for the tracking SDK's activity lifecycle tracker (lifecycle.ActivityTracker): counts
// the started activities, so the SDK knows whether the app is in the foreground.
package lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

class ActivityTracker private constructor() : Application.ActivityLifecycleCallbacks {

    object Holder {
        @JvmField
        val INSTANCE = ActivityTracker()
    }

    @Volatile
    var registered = false

    @Volatile
    var startedCount = 0
        private set

    val isForeground: Boolean
        get() = startedCount > 0

    override fun onActivityStarted(activity: Activity) {
        startedCount++
    }

    override fun onActivityStopped(activity: Activity) {
        if (startedCount > 0) startedCount--
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
