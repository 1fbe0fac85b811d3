/*
 * Builds a text ripple that is transparent while disabled and uses the resource ripple color
 * otherwise, over transparent content, masked to a pill shape so the ripple stays within rounded
 * bounds. Padding from two dimension resources is then applied, horizontal on both sides and
 * vertical on top and bottom.
 */
package ui.ripple

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import app.util.ints.IntArrays
import com.heytap.opluscarlink.R

/**
 * State rows are matched in order: the negated state_enabled row matches disabled views, and the
 * empty row matches every other state.
 */
class TextRippleDrawable(context: Context) : RippleDrawable(
    ColorStateList(
        arrayOf(intArrayOf(-android.R.attr.state_enabled), IntArrays.EMPTY),
        intArrayOf(transparent, context.resources.getColor(R.color.text_ripple_bg_color))
    ),
    ColorDrawable(transparent),
    RoundedShapeDrawable()
) {
    init {
        val resources: Resources = context.resources
        val paddingHorizontal = resources.getDimensionPixelOffset(R.dimen.text_ripple_bg_padding_horizontal)
        val paddingVertical = resources.getDimensionPixelOffset(R.dimen.text_ripple_bg_padding_vertical)
        setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
    }

    companion object {
        @JvmField
        val transparent = Color.parseColor("#00000000")
    }
}
