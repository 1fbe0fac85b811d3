/*
 * Wires an activity to its ActivitySystemBarController. onCreate links the two, registers the
 * controller, records dark mode and the window, applies the created style, and routes every inset
 * pass on the root view to the controller. onConfigurationChanged recomputes dark mode and
 * reprocesses the current insets only when that mode flips. setImmersiveSystemBar lets content
 * draw behind the bars and relies on the window that onCreate stored. Subclasses can override
 * createSystemBarStyle to change the style applied at creation.
 */
package com.oplus.systembarlib

import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

open class BaseSystemBarActivity : AppCompatActivity(), SystemBarHost,
    ActivitySystemBarController.SystemBarStyleGetter, SystemBarChangeListener {

    val systemBarController = ActivitySystemBarController()

    override fun createSystemBarStyle(): SystemBarStyle = SystemBarStyle()

    /**
     * Final no-op, so subclasses cannot react here, although onCreate registers the activity as a
     * listener.
     */
    final override fun onWindowInsetsChanged(insets: WindowInsetsCompat) = Unit

    override fun onConfigurationChanged(newConfig: Configuration) {
        val controller = systemBarController
        // The night bits are read from the activity's current resources, not from newConfig.
        val isDarkMode = Configuration.UI_MODE_NIGHT_YES ==
            (controller.innerActivity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        if (controller.isDarkMode != isDarkMode) {
            controller.isDarkMode = isDarkMode
            SystemBarLog.logger.debug(
                "ActivitySystemBarController",
                "onConfigChangedForSystemBar. <${controller.activityName}> dark mode changed, isDarkMode=${controller.isDarkMode}",
                null
            )
            // If the root view has no insets yet, nothing is reprocessed.
            ViewCompat.getRootWindowInsets(controller.rootView)?.let { controller.handleWindowInsets(it) }
        }
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val controller = systemBarController
        // These must be set before register and before innerActivity is read just below.
        controller.innerSystemBarStyleGetter = this
        controller.innerActivity = this
        SystemBarControllers.register(controller)
        controller.isDarkMode = Configuration.UI_MODE_NIGHT_YES ==
            (controller.innerActivity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        val state = controller.state
        state.window = window
        // For an activityName of "Main", the tag becomes "MainSystemBarController.".
        state.logTag = controller.activityName + "SystemBarController."
        controller.innerSystemBarStyleGetter.createSystemBarStyle().applyStyle()
        // Re-apply the system bar state whenever the root view receives new insets
        ViewCompat.setOnApplyWindowInsetsListener(controller.rootView) { _, insets ->
            controller.handleWindowInsets(insets)
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
        val listeners = controller.listeners
        // This check keeps the activity from being added twice.
        if (listeners.contains(this)) {
            SystemBarLog.logger.debug(
                "ActivitySystemBarController",
                "registerSystemBarChangeListener. <${controller.activityName}> already added.",
                null
            )
        } else {
            listeners.add(this)
        }
    }

    fun setImmersiveSystemBar() {
        val editor = systemBarController.state.editor
        val state = systemBarController.state
        SystemBarLog.d("SystemBarController", "setImmersiveSystemBar" + ". window=" + state.window, null)
        // Returns early when no window has been stored yet.
        val immersiveWindow = state.window ?: return
        WindowCompat.setDecorFitsSystemWindows(immersiveWindow, false)
        // The editor records the same behavior value that is applied to the window below.
        editor.setBehavior(0)
        SystemBarLog.d("SystemBarController", "setSystemBarBehavior" + ". window=" + state.window, null)
        val behaviorWindow = state.window ?: return
        WindowInsetsControllerCompat(behaviorWindow, behaviorWindow.decorView).systemBarsBehavior = 0
    }
}
