package compat

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/**
 * Resources read through the context's theme.
 */
object ContextResources {
    object DrawableLoader {
        /** The drawable [resId], or null when [resId] is 0 or names no drawable. */
        fun getDrawable(context: Context, resId: Int): Drawable? {
            if (resId == 0) {
                return null
            }
            return try {
                ContextCompat.getDrawable(context, resId)
            } catch (e: Exception) {
                null
            }
        }
    }
}
