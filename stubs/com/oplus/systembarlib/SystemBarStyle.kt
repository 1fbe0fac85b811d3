// Stand-in for the system-bar library's style (com.oplus.systembarlib.SystemBarStyle): what an
// activity does to its bars when the controller applies its style (q) and when insets change (r).
package com.oplus.systembarlib

import androidx.core.view.WindowInsetsCompat

open class SystemBarStyle {
    /** Applies the style to the bars. */
    open fun q() {}

    /** New window insets arrived. */
    open fun r(windowInsets: WindowInsetsCompat) {}
}
