/*
 * A clickable text span drawn in the theme's link color, dimmed while pressed.
 */
package app.textlinks

import android.content.Context
import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.heytap.opluscarlink.R
import androidx.core.graphics.ColorUtils
import theme.ThemeAttrResolver

open class HighlightClickableSpan(context: Context) : ClickableSpan() {

    var isPressed: Boolean = false

    val context = context

    /**
     * Not calling super skips ClickableSpan's default underline; pressed text uses alpha 77 of
     * 255, about 30% opacity.
     */
    final override fun updateDrawState(drawState: TextPaint) {
        val attr = ThemeAttrResolver.resolveColor(
            R.attr.couiColorLink,
            context
        )
        drawState.color = if (isPressed) {
            ColorUtils.setAlphaComponent(attr, 77)
        } else {
            attr
        }
    }

    override fun onClick(widget: View) {
        if (widget is TextView) {
            // A transparent highlight stops the TextView from painting its tap selection behind
            // the link.
            widget.highlightColor = Color.TRANSPARENT
        }
    }

}
