package stack

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * The app's live activities, oldest first. Destroyed ones drop out as new ones come.
 */
class ActivityStack private constructor() {
    private val activities = mutableListOf<WeakReference<Activity>>()

    fun add(activity: Activity) {
        synchronized(activities) {
            activities.removeAll { it.get()?.isDestroyed != false }
            activities.add(WeakReference(activity))
        }
    }

    companion object {
        val instance: ActivityStack by lazy { ActivityStack() }
    }
}
