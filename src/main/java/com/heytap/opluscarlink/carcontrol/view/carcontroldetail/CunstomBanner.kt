package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.garberex.appcompat.banner.COUIPageIndicatorKit
import com.heytap.opluscarlink.R

/**
 * The detail page's pager of control-button groups with its page dots under it. With looping, the
 * adapter holds a copy of the last page before the first and of the first after the last.
 */
class CunstomBanner(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val viewPager = ViewPager2(context).apply { id = R.id.viewpager }
    private val indicator = COUIPageIndicatorKit(context, null)
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    @JvmField
    var loopEnabled = false

    /** Set when the adapter's pages changed and the pager must be laid out again. */
    var needResetAdapter = false

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(indicator, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
    }

    var adapter: RecyclerView.Adapter<*>?
        get() = viewPager.adapter
        set(value) {
            viewPager.adapter = value
        }

    fun getIndicator(): COUIPageIndicatorKit = indicator

    /** Bottom margin of the page dots, in dp. */
    fun setIndicatorMargin(marginDp: Int) {
        val lp = indicator.layoutParams as LayoutParams
        lp.bottomMargin = (marginDp * resources.displayMetrics.density).toInt()
        indicator.layoutParams = lp
    }

    fun getOnPageChangeCallback(): ViewPager2.OnPageChangeCallback? = pageChangeCallback

    /** The pager's callback; it replaces the previous one. */
    fun setOnPageChangeCallback(callback: ViewPager2.OnPageChangeCallback?) {
        pageChangeCallback?.let { viewPager.unregisterOnPageChangeCallback(it) }
        pageChangeCallback = callback
        callback?.let { viewPager.registerOnPageChangeCallback(it) }
    }

    fun getItemCount(): Int = viewPager.adapter?.itemCount ?: 0

    /** Pages without the two loop copies. */
    fun getRealCount(): Int {
        val count = getItemCount()
        return if (loopEnabled && count > 1) count - 2 else count
    }

    fun getCurrentItem(): Int = viewPager.currentItem

    /** The page the banner shows when its adapter is set next (kept across the skill editor). */
    private var resetPosition = 0

    fun setResetPosition(position: Int) {
        resetPosition = position
    }

    fun getResetPosition(): Int = resetPosition

    /** Sets the pages' adapter and shows the reset page. */
    fun setBannerAdapter(bannerAdapter: RecyclerView.Adapter<*>?) {
        adapter = bannerAdapter
        setCurrentItem(resetPosition, false)
    }

    fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        viewPager.setCurrentItem(item, smoothScroll)
    }

    companion object {
        /** The page of the data behind pager position position (loop copies at both ends when loop). */
        fun realPosition(position: Int, realCount: Int, loop: Boolean): Int {
            if (realCount <= 0) return 0
            return if (loop) (position - 1 + realCount) % realCount else position.coerceIn(0, realCount - 1)
        }
    }
}
