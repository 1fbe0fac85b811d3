package app.card.ui

import androidx.viewpager2.widget.ViewPager2
import com.garberex.appcompat.card.COUICardInstructionPreference
import com.garberex.appcompat.indicator.COUIPageIndicator

class PageIndicatorListener(
    val indicator: COUIPageIndicator,
    val preference: COUICardInstructionPreference
) : ViewPager2.e_2() {

    /**
     * Scroll state changes are ignored.
     */
    override fun a(state: Int) {
    }

    override fun b(position: Int, pixels: Int, positionOffset: Float) {
        indicator.a(positionOffset, position)
    }

    /**
     * The selected page index is stored on both the indicator and the preference.
     */
    override fun c(position: Int) {
        indicator.b.x = position
        preference.B0 = position
    }
}
