/*
 * Shows a preference row whose button carries a title, a text size, optional colours and an
 * optional leading icon, and passes button clicks to a callback the caller supplies. The init
 * block fills the fields from styled attributes. The public properties and setIconRes change those
 * fields, and onBindViewHolder copies them onto the button each time the row is bound. Only
 * setIconRes asks the list to rebind, so changes made through the properties appear at the next
 * bind.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.preference.PreferenceViewHolder
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.preference.COUIPreference
import com.heytap.opluscarlink.R

class COUIButtonIconPreference @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.couiButtonPreferenceStyle,
    defStyleRes: Int = R.style.Preference_COUI_COUIButtonPreference,
) : COUIPreference(context, attrs, defStyleAttr, defStyleRes) {

    private var title: CharSequence? = null

    /**
     * Read once in init with a default of 14 and never changed afterwards; bind passes it to
     * TextView.setTextSize(float), which treats the number as scaled pixels.
     */
    private val textSize: Int

    /**
     * For this field and drawableColor, Color.TRANSPARENT means no override: bind then leaves the
     * button's styled colour alone.
     */
    private var textColor: Int

    private var drawableColor: Int

    private var iconRes: Int? = null

    /**
     * One listener is reused on every bind, and it reads clickCallback at click time, so a
     * callback set after binding still fires.
     */
    private val clickListener = ClickListener()

    var clickCallback: IconClickCallback? = null

    /** The button's text, text colour and background colour (the caller rebinds the item). */
    var buttonText: CharSequence?
        get() = title
        set(value) { title = value }

    var buttonTextColor: Int
        get() = textColor
        set(value) { textColor = value }

    var buttonContainerColor: Int
        get() = drawableColor
        set(value) { drawableColor = value }

    init {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.COUIButtonIconPreference,
            defStyleAttr,
            defStyleRes
        )
        title = typedArray.getText(1)
        textSize = typedArray.getInt(3, 14)
        textColor = typedArray.getColor(2, Color.TRANSPARENT)
        drawableColor = typedArray.getColor(0, Color.TRANSPARENT)
        // Recycled only after all four values are read, because a recycled TypedArray must not be
        // read again.
        typedArray.recycle()
    }

    /**
     * A change counts when the current value is null or differs: 5 then 5 does nothing, null then
     * 0 stores 0 and notifies, 5 then null stores null and notifies, and null then null returns at
     * once.
     */
    fun setIconRes(iconRes: Int?) {
        if (this.iconRes == null && iconRes == null) {
            return
        }
        if (this.iconRes == null || this.iconRes != iconRes) {
            this.iconRes = iconRes
            notifyChanged()
        }
    }

    @SuppressLint("RestrictedApi")
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        (holder.findViewById(R.id.coui_btn) as? COUIButton)?.let {
            val context = context
            it.text = title
            it.textSize = textSize.toFloat()
            if (textColor != Color.TRANSPARENT) it.setTextColor(textColor)
            if (drawableColor != Color.TRANSPARENT) it.setDrawableColor(drawableColor)
            // Null and 0 both mean no icon, and the padding is reset as well, so a recycled button
            // does not keep the gap left by an earlier bind.
            if (iconRes == null || iconRes == 0) {
                it.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                it.compoundDrawablePadding = 0
            } else {
                it.setCompoundDrawablesWithIntrinsicBounds(
                    AppCompatResources.getDrawable(
                        context, iconRes!!
                    ), null, null, null
                )
                // Converts 4dp to pixels for the current screen; at density 2.0 this gives 8 px,
                // and toInt truncates any fraction.
                val applyDimension = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    4.0f,
                    context.resources.displayMetrics
                )
                it.compoundDrawablePadding = applyDimension.toInt()
            }
            it.setOnClickListener(clickListener)
        }
        (holder.findViewById(android.R.id.summary) as? TextView)?.let {
            val context = context
            val endMargin = context.resources.getDimensionPixelSize(
                R.dimen.support_preference_title_margin_end_in_right
            )
            // Only the end padding changes; the other three sides keep their current values.
            it.setPaddingRelative(
                it.paddingStart,
                it.paddingTop,
                endMargin,
                it.paddingBottom
            )
        }
    }

    private inner class ClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            clickCallback?.runIconClickListener()
        }
    }

    interface IconClickCallback {
        fun runIconClickListener()
    }
}
