/*
 * Keeps a text view in the state a marquee needs: it reports itself focused at all times and
 * passes only focus-gain events to the superclass, so losing view or window focus never reaches
 * TextView.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class COUIMarqueeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : AppCompatTextView(context, attrs, defStyle) {

    override fun isFocused(): Boolean {
        return true
    }

    override fun onFocusChanged(
        focused: Boolean,
        direction: Int,
        previouslyFocusedRect: Rect?,
    ) {
        if (focused) {
            super.onFocusChanged(true, direction, previouslyFocusedRect)
        }
    }

    override fun onWindowFocusChanged(focused: Boolean) {
        if (focused) {
            super.onWindowFocusChanged(true)
        }
    }

    /**
     * Skips the update when the text is unchanged.
     */
    override fun setText(text: CharSequence?, type: BufferType?) {
        // Compared with equals against the CharSequence that getText returns, so a repeated call
        // with equal text changes nothing.
        if (text != getText()) {
            super.setText(text, type)
        }
    }
}
