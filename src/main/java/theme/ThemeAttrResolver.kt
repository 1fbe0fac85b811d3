package theme

import android.content.Context
import android.util.TypedValue

/**
 * Reads values of the current theme's attributes.
 */
object ThemeAttrResolver {
    /** The colour the theme gives attrId (a colour, or a colour resource / state list's default); 0 without a context. */
    @JvmStatic
    fun resolveColor(attrId: Int, context: Context?): Int {
        val theme = context?.theme ?: return 0
        val value = TypedValue()
        if (!theme.resolveAttribute(attrId, value, true)) {
            return 0
        }
        return if (value.resourceId != 0) context.getColor(value.resourceId) else value.data
    }

    /** The dimension the theme gives attrId, in whole pixels; 0 without a context. */
    @JvmStatic
    fun getAttrDimension(attrId: Int, context: Context?): Int {
        val theme = context?.theme ?: return 0
        val value = TypedValue()
        if (!theme.resolveAttribute(attrId, value, true)) {
            return 0
        }
        return TypedValue.complexToDimensionPixelSize(value.data, context.resources.displayMetrics)
    }
}
