/*
 * Holds font scale and density DPI values, each starting at -1.
 */
package com.oplus.carlink.domain.entity.export

import androidx.annotation.Keep

@Keep
class ExportParameter {
    var fontScale: Float = -1F
    var densityDpi: Int = -1
}
