// Stand-in for the system-bar library's activity controller
// (com.oplus.systembarlib.ActivitySystemBarController): holds the activity's style, applies it when
// insets arrive (its colours once per dark mode), colours the status/navigation bars and the padding view above the navigation bar,
// and tells the registered listeners.
package com.oplus.systembarlib

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsCompat

class ActivitySystemBarController {

    interface SystemBarStyleGetter {
        fun createSystemBarStyle(): SystemBarStyle
    }

    /** The bar operations on the activity's window. */
    inner class Controller {
        val operations = Operations()
        val window: Window?
            get() = state.window
        val tag: String
            get() = state.logTag
    }

    inner class Operations {
        fun setPaddingViewColor(color: Int) {
            getPaddingView().setBackgroundColor(color)
        }

        fun setNavigationBarColor(color: Int) {
            state.window?.navigationBarColor = color
        }

        fun setStatusBarColor(color: Int) {
            state.window?.statusBarColor = color
        }
    }

    lateinit var innerSystemBarStyleGetter: SystemBarStyleGetter
    lateinit var innerActivity: AppCompatActivity
    var isDarkMode = false
    val state = SystemBarState()
    val controller = Controller()
    val listeners = ArrayList<SystemBarChangeListener>()
    val activityName: String by lazy { innerActivity.javaClass.simpleName }
    private var style: SystemBarStyle? = null
    private var styledDarkMode: Boolean? = null
    private var paddingView: View? = null

    val rootView: View
        get() = innerActivity.window.decorView

    fun isDestroyed() = ::innerActivity.isInitialized && innerActivity.isDestroyed

    /** The strip at the bottom of the content that stands under the navigation bar. */
    fun getPaddingView(): View {
        paddingView?.let { return it }
        val content = innerActivity.findViewById<ViewGroup>(android.R.id.content)!!
        val view = View(innerActivity)
        content.addView(
            view,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
        )
        view.setBackgroundColor(Color.TRANSPARENT)
        paddingView = view
        return view
    }

    fun handleWindowInsets(insets: WindowInsetsCompat) {
        val barStyle = style ?: innerSystemBarStyleGetter.createSystemBarStyle().also { style = it }
        barStyle.onInsetsChanged(insets)
        // The colours are applied again only for a new dark mode: applying them asks the window for insets again.
        if (styledDarkMode != isDarkMode) {
            styledDarkMode = isDarkMode
            barStyle.applyStyle()
        }
        listeners.forEach { it.onWindowInsetsChanged(insets) }
    }
}
