/*
 * Preference fragment base class that styles a toolbar and puts a status-bar-height background at
 * the top of the app bar. It also pads the list's first child so the content starts below the app
 * bar. Subclasses supply only the title.
 */
package com.heytap.opluscarlink.carcontrol.view.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.clientid.ClientIdHelper
import com.garberex.appcompat.preference.COUIPreferenceFragment
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.commonlayer.utils.ScreenUtils
import theme.ThemeAttrResolver

abstract class BaseToolbarFragment : COUIPreferenceFragment() {

    private var appBarLayout: AppBarLayout? = null
    private var recyclerView: RecyclerView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The divider is hidden only when ClientIdHelper reports that it is initialised.
        if (ClientIdHelper.initialized) {
            view.findViewById<View>(R.id.divider_line)?.visibility = View.GONE
        }
        // Returns early when the layout has no toolbar, so neither the app bar nor the list
        // adjustments happen.
        view.findViewById<COUIToolbar?>(R.id.toolbar)?.apply {
            setNavigationIcon(R.drawable.coui_back_arrow)
            setNavigationContentDescription(R.string.abc_action_bar_up_description)
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
            setBackgroundColor(
                ThemeAttrResolver.resolveColor(
                    R.attr.couiColorBackgroundWithCard,
                    activity
                )
            )
            title = getToolbarTitle()
        } ?: return

        appBarLayout = view.findViewById(R.id.appbar_layout)
        val statusBarBackground = ImageView(activity).apply {
            background =
                resources.getDrawable(
                    R.drawable.oplus_statusbar_bg
                )
            scaleType = ImageView.ScaleType.FIT_XY
            val screenHeight = ScreenUtils.getStatusBarHeight(context)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                screenHeight
            )
        }
        // Index 0 puts the status bar background above every other app bar child.
        appBarLayout?.addView(statusBarBackground, 0, statusBarBackground.layoutParams)

        recyclerView = listView.also {
            // Nested scrolling lets the list drive the app bar's scroll behaviour.
            ViewCompat.setNestedScrollingEnabled(it, true)
            // The listener removes itself only after it has found a first child and the app bar;
            // until then it runs on every layout pass.
            it?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    recyclerView?.let { list ->
                        list.getChildAt(0)?.let { child ->
                            appBarLayout?.let { appBar ->
                                child.layoutParams.also { layoutParam ->
                                    val newHeight = appBar.measuredHeight.plus(
                                        resources.getDimensionPixelSize(R.dimen.category_top_padding)
                                    ).minus(
                                        resources.getDimensionPixelSize(R.dimen.divider_background_height)
                                    )
                                    layoutParam.height = newHeight
                                    child.layoutParams = layoutParam as RecyclerView.LayoutParams
                                }
                                list.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            }
                        }
                    }
                }
            })
        }

    }

    /**
     * Becomes the toolbar title in onViewCreated.
     */
    abstract fun getToolbarTitle(): String
}
