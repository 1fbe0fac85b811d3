/*
 * Keeps a page indicator and a card instruction preference in step with a ViewPager2. Scroll
 * offsets go only to the indicator, while a page selection updates both.
 */
package app.card.ui

import androidx.viewpager2.widget.ViewPager2
import com.garberex.appcompat.card.COUICardInstructionPreference
import com.garberex.appcompat.indicator.COUIPageIndicator

class PageIndicatorListener(
    val indicator: COUIPageIndicator,
    val preference: COUICardInstructionPreference
) : ViewPager2.OnPageChangeCallback() {

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * pixels is unused; the indicator receives only the page index and the fractional offset.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, pixels: Int) {
        indicator.onPageScrolled(position, positionOffset)
    }

    override fun onPageSelected(position: Int) {
        indicator.setCurrentPosition(position)
        preference.setSelectedPage(position)
    }
}
