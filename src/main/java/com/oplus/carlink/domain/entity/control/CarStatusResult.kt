/*
 * Carries an optional exported car status and an optional extra-data string; either may be null.
 */
package com.oplus.carlink.domain.entity.control

import androidx.annotation.Keep
import com.oplus.carlink.domain.entity.export.ExportCarStatus

@Keep
data class CarStatusResult(
    val mExportCarStatus: ExportCarStatus?,
    val mExtraData: String?
)
