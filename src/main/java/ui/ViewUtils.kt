/*
 * Lets a view opt out of or into the system's automatic dark theming.
 */
package ui

import android.view.View

object ViewUtils {
    fun setForceDarkAllowed(view: View, allowed: Boolean) {
        view.isForceDarkAllowed = allowed
    }
}
