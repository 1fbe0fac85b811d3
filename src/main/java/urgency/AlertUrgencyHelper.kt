package urgency

import android.content.Context
import com.heytap.opluscarlink.R

/**
 * What an alert page draws and says for the urgency of its alerts: the card icon, the page
 * background and the toast shown when an alert is dismissed.
 */
interface AlertUrgencyHelper : UrgencyIcon {
    fun getBackgroundResId(): Int

    fun getSpecialBackground(): Int

    fun getToastText(context: Context): String
}

/** Severe alerts: the "special" icon and background. */
class SevereAlertUrgency : AlertUrgencyHelper {
    override fun getIconRes(): Int = R.drawable.ic_car_alert_specially

    override fun getBackgroundResId(): Int = R.drawable.bg_car_alert_specially

    override fun getSpecialBackground(): Int = R.drawable.bg_car_alert_specially

    override fun getToastText(context: Context): String = context.getString(R.string.alert_dismiss)
}

/** Normal (and unknown) urgency. */
class NormalAlertUrgency : AlertUrgencyHelper {
    override fun getIconRes(): Int = R.drawable.ic_car_alert_normal

    override fun getBackgroundResId(): Int = R.drawable.bg_car_alert_normal

    override fun getSpecialBackground(): Int = R.drawable.bg_car_alert_normal

    override fun getToastText(context: Context): String = context.getString(R.string.alert_dismiss)
}
