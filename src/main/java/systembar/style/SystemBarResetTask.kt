package systembar.style

import android.graphics.Color
import com.oplus.systembarlib.BaseSystemBarActivity
import kotlin.reflect.q_2

internal class SystemBarResetTask(
    @JvmField val activity: BaseSystemBarActivity,
) : q_2() {
    /**
     * Clears both bar colors to transparent after reapplying immersive mode.
     */
    override fun q() {
        // Reset the system bar rendering effect
        activity.setImmersiveSystemBar()
        activity.systemBarController.controller.operations.setPaddingViewColor(Color.TRANSPARENT)
        activity.systemBarController.controller.operations.setNavigationBarColor(Color.TRANSPARENT)
    }
}
