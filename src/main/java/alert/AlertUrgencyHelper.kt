package alert

import android.app.Activity

/**
 * What a car alert page shows for one urgency: its icon, its background and the text of its action.
 */
interface AlertUrgencyHelper {
    fun getSpecialIcon(): Int
    fun getSpecialBackground(): Int
    fun getActionText(activity: Activity): String
}
