/*
 * Fades and narrows a divider line inside an AppBarLayout as the content below it moves up the
 * screen. When a vertical nested scroll starts, onStartNestedScroll measures the app bar once and
 * derives the alpha and width thresholds from its height. It then attaches a scroll-change
 * listener to the scroll target. Each scroll event calls updateLayout, which reads the visible
 * child's screen position and sets the divider's alpha and side margins.
 */
package com.heytap.opluscarlink.carcontrol.view.behavior

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import app.clientid.ClientIdHelper
import com.google.android.material.appbar.AppBarLayout
import com.heytap.opluscarlink.R
import kotlin.math.abs

class SecondToolbarBehavior(context: Context, attrs: AttributeSet?) : CoordinatorLayout.Behavior<AppBarLayout>(context, attrs), AbsListView.OnScrollListener {

    private val resources: Resources = context.resources

    private var dividerLine: View? = null
    private var param: AppBarLayout.LayoutParams? = null
    private var scrollTarget: View? = null
    private var scrollChild: View? = null
    private var scrollY = 0
    private val dividerLoc = IntArray(2)//存放控件坐标(x,y)
    private val libMargin: Int = resources.getDimensionPixelOffset(R.dimen.common_margin)
    private var totalHeight = 0//appBar总滚动距离
    private var topHeight = 0//appBarTop区域阈值（低于此值设置分割线alpha更改）
    private val alphaRange: Int = resources.getDimensionPixelOffset(R.dimen.line_alpha_range_change_offset)//分割线alpha变化范围，此变化范围内控件滚动，alpha值从0-1（0-topHeight之间）
    private var divideStartChangeH = 0//分割线开始变化阈值（低于此值位置分割线始终100%显示）
    private var divideFinishChangeH = 0//分割线结束变化阈值（0-divideChangeH之间）
    private val divideWidthChangeRange: Int =
        resources.getDimensionPixelOffset(R.dimen.divider_width_change_offset)//分割线宽度变化范围（0-divideChangeRange）

    /**
     * Both effects are driven by scrollY. This is the on-screen top of the first visible child of
     * the scroll target, or of the target itself if it is not a ViewGroup or has no visible child.
     * It is not a scroll offset.
     */
    private fun updateLayout() {
        scrollChild = if (scrollTarget is ViewGroup) {
            (scrollTarget as ViewGroup).let {
                if (it.childCount > 0) {
                    for (i in 0 until it.childCount) {
                        if (it.getChildAt(i).visibility == View.VISIBLE) {
                            return@let it.getChildAt(i)
                        }
                    }
                }
                it
            }
        } else {
            scrollTarget
        }

        scrollChild?.getLocationOnScreen(dividerLoc)//得到控件坐标数组
        scrollY = dividerLoc[1]

        // Example with totalHeight 200 and alphaRange 40, so topHeight is 160: scrollY 180 gives
        // deltaAlpha 20 and alpha 0.5. scrollY 150 keeps alpha at 1, and scrollY above 200 gives
        // alpha 0.
        val deltaAlpha: Int = when {
            scrollY < topHeight -> //超出分割线变化
                alphaRange//横线一直显示
            scrollY > totalHeight -> 0//校准极限偏差
            else -> totalHeight - scrollY
        }
        if (scrollY > topHeight) {//分割线滑动alpha变化
            dividerLine?.alpha = abs(deltaAlpha).toFloat() / alphaRange
        } else {
            dividerLine?.alpha = 1f
        }

        // Example with totalHeight 200, a start-count offset of 20 and a width range of 30, so
        // finish is 180 and start is 150. scrollY 170 gives deltaW 10 and radio 1/3, so each side
        // margin is two thirds of libMargin. Below 150 the margins are 0, and above 180 they are
        // the full libMargin.
        val deltaW: Int = when {
            scrollY < divideStartChangeH -> //超出分割线变化起始
                divideWidthChangeRange//分割线一直100%显示
            scrollY > divideFinishChangeH -> 0
            else -> divideFinishChangeH - scrollY
        }

        val radio: Float = abs(deltaW).toFloat() / divideWidthChangeRange


        param?.let { pm ->
            pm.setMargins(
                (libMargin * (1 - radio)).toInt(),
                pm.topMargin,
                (libMargin * (1 - radio)).toInt(),
                pm.bottomMargin
            )
        }

        // param is the object read from dividerLine, so its margins are already changed. Assigning
        // it back makes the view lay out again with them.
        dividerLine?.layoutParams = param
    }

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: AppBarLayout,
        directTargetChild: View,
        target: View,
        nestedScrollAxes: Int,
        type: Int,
    ): Boolean {
        val divideWidthChangeStart: Int

        // enableScroll needs a vertical scroll axis and a target child that, together with the app
        // bar's height, fills at least the coordinator's height.
        child.let { appBarLayout ->
            val enableScroll =
                nestedScrollAxes and ViewCompat.SCROLL_AXIS_VERTICAL != 0 && ((coordinatorLayout.height - directTargetChild.height) <= appBarLayout.height)
            if (!ClientIdHelper.initialized && enableScroll) {
                // Setup runs only once, while totalHeight is still 0. It relies on the app bar
                // having been measured already.
                if (totalHeight <= 0) {
                    totalHeight = appBarLayout.measuredHeight
                    scrollTarget = target
                    dividerLine = appBarLayout.findViewById(R.id.divider_line)
                    param = dividerLine?.layoutParams as AppBarLayout.LayoutParams?

                    topHeight = totalHeight - alphaRange
                    divideFinishChangeH = totalHeight -
                            resources.getDimensionPixelOffset(R.dimen.divider_width_start_count_offset)
                    divideWidthChangeStart = divideFinishChangeH -
                            divideWidthChangeRange

                    divideStartChangeH = divideWidthChangeStart
                }
                // The listener is set again on every qualifying start and replaces any listener
                // already on the target.
                target.setOnScrollChangeListener { _, _, _, _, _ -> updateLayout() }
            }
        }

        // Returning false declines the nested scroll, so the behavior never moves the app bar.
        // This method only hooks up the listener.
        return false
    }

    override fun onScrollStateChanged(absListView: AbsListView, scrollState: Int) {
    }

    override fun onScroll(
        absListView: AbsListView,
        firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int,
    ) {
        // A list scroll leads to the same recomputation as the scroll-change listener.
        updateLayout()
    }
}
