/*
 * A system bar style that makes the activity's bars immersive and then clears the padding view and
 * navigation bar colors to transparent.
 */
package systembar.style

import android.graphics.Color
import com.oplus.systembarlib.BaseSystemBarActivity
import com.oplus.systembarlib.SystemBarStyle

class SystemBarResetTask(
    @JvmField val activity: BaseSystemBarActivity,
) : SystemBarStyle() {
    override fun applyStyle() {
        // Reset the system bar rendering effect
        activity.setImmersiveSystemBar()
        activity.systemBarController.controller.operations.setPaddingViewColor(Color.TRANSPARENT)
        activity.systemBarController.controller.operations.setNavigationBarColor(Color.TRANSPARENT)
    }
}
