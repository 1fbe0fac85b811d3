/*
 * Decides whether a colour is light by its relative luminance: channels are linearised, converted
 * to XYZ in a per-thread scratch array, and Y/100 is compared with 0.5.
 */
package androidx.core.util

import android.graphics.Color

public fun isLightColor(color: Int): Boolean {
    if (color == 0) {
        return false
    }
    @Suppress("UNCHECKED_CAST")
    val tempArray = ColorScratch.TEMP_ARRAY as ThreadLocal<DoubleArray>
    // Each thread creates its three-element array once, then reuses it.
    var outXyz = tempArray.get()
    if (outXyz == null) {
        outXyz = DoubleArray(3)
        tempArray.set(outXyz)
    }
    val red = Color.red(color)
    val green = Color.green(color)
    val blue = Color.blue(color)
    if (outXyz.size != 3) {
        throw IllegalArgumentException("outXyz must have a length of 3.")
    }
    // sRGB to linear components, then to XYZ; Y / 100 is the relative luminance
    var sr = red / 255.0
    sr = if (sr < 0.04045) sr / 12.92 else Math.pow((sr + 0.055) / 1.055, 2.4)
    var sg = green / 255.0
    sg = if (sg < 0.04045) sg / 12.92 else Math.pow((sg + 0.055) / 1.055, 2.4)
    var sb = blue / 255.0
    sb = if (sb < 0.04045) sb / 12.92 else Math.pow((sb + 0.055) / 1.055, 2.4)
    outXyz[0] = (0.1805 * sb + (0.3576 * sg + 0.4124 * sr)) * 100.0
    outXyz[1] = (0.0722 * sb + (0.7152 * sg + 0.2126 * sr)) * 100.0
    outXyz[2] = (sb * 0.9505 + (sg * 0.1192 + sr * 0.0193)) * 100.0
    // Example: white gives Y = 100, so 1.0 > 0.5 and it is light; grey 128 gives about 21.6, so it
    // is not light.
    return outXyz[1] / 100.0 > 0.5
}
