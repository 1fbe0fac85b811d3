package alert

import android.app.Activity
import com.heytap.opluscarlink.R

/**
 * Normal (and unknown) urgency; the severe one is CommonUtils.
 */
class NormalUrgencyHelper : AlertUrgencyHelper {
    override fun getSpecialIcon(): Int = R.drawable.ic_car_alert_normal

    override fun getSpecialBackground(): Int = R.drawable.bg_car_alert_normal

    override fun getActionText(activity: Activity): String = activity.getString(R.string.alert_dismiss)
}
