// Stand-in for the system-bar library's style (com.oplus.systembarlib.SystemBarStyle): what an
// activity does to its bars when the controller applies its style (applyStyle) and when insets change
// (onInsetsChanged).
package com.oplus.systembarlib

import androidx.core.view.WindowInsetsCompat

open class SystemBarStyle {
    /** Applies the style to the bars. */
    open fun applyStyle() {}

    /** New window insets arrived. */
    open fun onInsetsChanged(windowInsets: WindowInsetsCompat) {}
}
