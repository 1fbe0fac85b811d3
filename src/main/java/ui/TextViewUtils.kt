package ui

import android.graphics.Paint
import android.widget.TextView

/**
 * The app's text styles.
 */
object TextViewUtils {
    /** A text that acts as a link (retry and the like): underlined and bold. */
    fun applyStyle(textView: TextView) {
        textView.paintFlags = textView.paintFlags or Paint.UNDERLINE_TEXT_FLAG or Paint.FAKE_BOLD_TEXT_FLAG
    }
}
