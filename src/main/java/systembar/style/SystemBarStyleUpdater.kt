/*
 * Keeps an activity's system bars in step with its theme and insets. When insets change, it
 * decides from the root window's navigation bar size whether virtual keys are shown, and pads the
 * bottom padding view only in that case. When the style is applied, it sets light or dark status
 * bar icons from night mode and colors the padding view from the theme. It makes the navigation
 * bar transparent under gesture navigation and gives it the theme color otherwise.
 */
package systembar.style

import android.graphics.Color
import android.os.Build
import android.provider.Settings
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.base.BaseActivity
import com.oplus.systembarlib.SystemBarLog
import com.oplus.systembarlib.SystemBarStyle
import nightmode.DarkModeUtil
import theme.ThemeAttrResolver

/**
 * 更新 SystemBar 样式。
 */
internal class SystemBarStyleUpdater(
    @JvmField val activity: BaseActivity,
) : SystemBarStyle() {

    override fun onInsetsChanged(windowInsets: WindowInsetsCompat) {
        val navInset = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())

        val controller = activity.systemBarController.controller
        SystemBarLog.d("SystemBarController", "hasVirtualKey" + ". window=" + controller.window, null)
        val window = controller.window
        var hasVirtualKey = false
        if (window != null) {
            val decorView = window.decorView
            // A missing inset on the decor view is only logged; the check below reads the insets
            // from the root view instead.
            if (ViewCompat.getRootWindowInsets(decorView) == null) {
                SystemBarLog.w(
                    "SystemBarController",
                    "hasVirtualKey. rootWindowInsets is null, rootViewAttached=" + decorView.rootView.isAttachedToWindow,
                    null,
                )
            }
            val rootInsets = ViewCompat.getRootWindowInsets(decorView.rootView)
            if (rootInsets != null) {
                val rootNavInset = rootInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
                // Navigation bar insets above 80px count as virtual keys.
                hasVirtualKey = maxOf(rootNavInset.left, rootNavInset.top, rootNavInset.right, rootNavInset.bottom) > 80
            }
        }

        // For example, a root navigation inset of 126 is over 80, so the bottom padding is set to
        // the navigation bar's bottom inset; an inset of 48 leaves the bottom padding at 0.
        val paddingBottom = if (hasVirtualKey) {
            navInset.bottom
        } else {
            0
        }

        val paddingView = activity.systemBarController.getPaddingView()
        // Padding is set only when one side differs, so repeated inset callbacks with the same
        // values leave the view alone.
        if (paddingView.left != navInset.left ||
            paddingView.top != 0 ||
            paddingView.right != navInset.right ||
            paddingView.bottom != paddingBottom
        ) {
            paddingView.setPadding(navInset.left, 0, navInset.right, paddingBottom)
        }
    }

    /**
     * * 1. 更新状态栏和导航栏颜色
     * * 2. 更新状态栏图标颜色
     * * 3. 更新 PaddingView 颜色
     * * 4. 更新导航栏"隐藏键"样式
     */
    override fun applyStyle() {
        // 1. 更新状态栏和导航栏颜色
        activity.setImmersiveSystemBar()

        // 2. 更新状态栏图标颜色
        val isLight = !DarkModeUtil.isNightMode(activity)
        val controller = activity.systemBarController.controller
        SystemBarLog.d("SystemBarController", "setStatusBarAppearance" + ". window=" + controller.window, null)
        val window = controller.window
        if (window != null) {
            val insetsController = WindowInsetsControllerCompat(window, window.decorView)
            // The icon appearance is written only when it differs from the current value, and the
            // change is logged.
            if (insetsController.isAppearanceLightStatusBars != isLight) {
                SystemBarLog.d(controller.tag, "setStatusBarAppearance: isLight=$isLight", null)
                insetsController.isAppearanceLightStatusBars = isLight
            }
        }

        // Both theme colors are resolved once here and used for both the padding view and the
        // navigation bar below.
        val defaultOnColor = ThemeAttrResolver.resolveColor(R.attr.couiColorBackground, activity)
        val cardOnColor = ThemeAttrResolver.resolveColor(R.attr.couiColorBackgroundWithCard, activity)

        // 3. 更新 PaddingView 背景颜色
        val paddingViewBackgroundColor = if (activity.hasCardBackground()) cardOnColor else defaultOnColor
        controller.operations.setPaddingViewColor(paddingViewBackgroundColor)

        // 4. 更新导航栏"隐藏键"样式
        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt >= Build.VERSION_CODES.Q) {
            // Above R, navigation_mode equal to 2 counts as gesture navigation; on Q and R,
            // hide_navigationbar_enable equal to 2 or 3 counts instead, with 0 as the default when
            // the setting is absent.
            val isGestureNavigation = if (sdkInt > Build.VERSION_CODES.R) {
                Settings.Secure.getInt(activity.contentResolver, "navigation_mode", 0) == 2
            } else if (sdkInt >= Build.VERSION_CODES.Q) {
                val hideNavigationBar = Settings.Secure.getInt(activity.contentResolver, "hide_navigationbar_enable", 0)
                hideNavigationBar == 2 || hideNavigationBar == 3
            } else {
                false
            }
            // Returning here skips the theme-colored navigation bar below, so gesture navigation
            // always ends with a transparent bar.
            if (isGestureNavigation) {
                controller.operations.setNavigationBarColor(Color.TRANSPARENT)
                return
            }
        }

        // Reached below Q or without gesture navigation; card screens get the card background
        // color and all other screens the default background.
        val navColor = if (activity.hasCardBackground()) cardOnColor else defaultOnColor
        controller.operations.setNavigationBarColor(navColor)
    }
}
