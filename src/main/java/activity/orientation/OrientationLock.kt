/*
 * Holds an activity and an optional orientation callback that, whenever an orientation change
 * reaches it, hands the activity's requested orientation back to the user's rotation setting.
 */
package activity.orientation

import activity.rotation.OrientationMonitor.OrientationCallback
import android.content.pm.ActivityInfo
import com.garberex.appcompat.baseview.base.COUIBaseActivity
import java.lang.ref.WeakReference

class OrientationLock(@JvmField val activity: COUIBaseActivity) {

    class ActivityOrientationCallback(activity: COUIBaseActivity) : OrientationCallback {
        @JvmField
        val activityRef = WeakReference(activity)

        override fun onOrientationChanged(orientation: Int) {
            // The activity is reached through a weak reference, so a callback that outlives the
            // activity does nothing once the activity has been collected.
            activityRef.get()?.run {
                u()
                // Hand the rotation back to the user's setting.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
            }
        }
    }

    @JvmField
    var callback: ActivityOrientationCallback? = null

    init {
        ArrayList<String>()
        ArrayList<String>()
    }

    @JvmField
    val labels = ArrayList<String>()

}
