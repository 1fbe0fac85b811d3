/*
 * Draws a shape whose corner radii are rebuilt on every bounds change to half the shorter side,
 * giving a pill, or a circle for square bounds.
 */
package ui.ripple

import android.graphics.Rect
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import kotlin.math.min

class RoundedShapeDrawable : ShapeDrawable() {
    public override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // For 100x40 bounds, 40 / 2f sets a radius of 20 on every corner.
        val armLength = min(bounds.right - bounds.left, bounds.bottom - bounds.top) / 2f
        val radii = floatArrayOf(
            armLength, armLength, armLength, armLength,
            armLength, armLength, armLength, armLength
        )
        shape = RoundRectShape(radii, null, null)
    }
}
