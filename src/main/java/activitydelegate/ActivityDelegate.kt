package activitydelegate

import com.heytap.opluscarlink.carcontrol.view.base.BaseActivity

/**
 * Ties an activity to its hooks: [host] receives the action-bar and after-create steps, and
 * [activity] is closed by the home and cancel menu items.
 */
class ActivityDelegate(val activity: BaseActivity) {
    val host: BaseActivity
        get() = activity
}
