/*
 * Forwards ViewPager2 page events to a COUIPageIndicator. Scroll progress moves the indicator
 * between positions, selecting a page sets its current position, and scroll state changes are
 * ignored.
 */
package com.heytap.opluscarlink.carcontrol.view.alert

import androidx.viewpager2.widget.ViewPager2
import com.garberex.appcompat.indicator.COUIPageIndicator

class PageIndicatorListener(private val indicator: COUIPageIndicator) : ViewPager2.OnPageChangeCallback() {

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPx: Int) {
        indicator.onPageScrolled(position, positionOffset)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageSelected(position: Int) {
        indicator.setCurrentPosition(position)
    }
}
