/*
 * Keeps a TextView's text size fixed in dp by converting every size change to a dp value in
 * textSizeDp and reapplying it with COMPLEX_UNIT_DIP. Because of this, sp sizes are not scaled by
 * the user's font scale. The same dp value is reapplied after every configuration change.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

class FixedSizeTextView : AppCompatTextView {
    /**
     * Setting this reapplies the size at once; a value of 0 or below is stored but ignored by
     * applyTextSize.
     */
    var textSizeDp = 0f
        set(value) {
            field = value
            applyTextSize()
        }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        if (attrs != null) {
            val a =
                context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.textSize))
            // The XML size arrives in pixels; for example, 42px at density 3 gives 14dp.
            val textSize = a.getDimensionPixelSize(0, 0)
            if (textSize > 0) {
                textSizeDp = textSize / context.resources.displayMetrics.density
            }
            a.recycle()
        }
        // Without a positive XML size, the size already set from style or theme (in px) is
        // converted to dp instead.
        if (textSizeDp == 0f) {
            textSizeDp = textSize / context.resources.displayMetrics.density
        }
        applyTextSize()
    }

    private fun applyTextSize() {
        val dp = textSizeDp
        if (dp > 0) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyTextSize()
    }

    override fun setTextSize(size: Float) {
        textSizeDp = size
        applyTextSize()
    }

    override fun setTextSize(unit: Int, size: Float) {
        // Pixels are divided by density. SP is taken as dp, so 16sp renders as 16dp at any font
        // scale. Other units such as pt or mm go to pixels through applyDimension and are then
        // divided by density.
        textSizeDp = when (unit) {
            TypedValue.COMPLEX_UNIT_PX -> size / context.resources.displayMetrics.density
            TypedValue.COMPLEX_UNIT_DIP -> size
            TypedValue.COMPLEX_UNIT_SP -> {
                size
            }
            else -> TypedValue.applyDimension(
                unit, size, context.resources.displayMetrics
            ) / context.resources.displayMetrics.density
        }
        applyTextSize()
    }
}
