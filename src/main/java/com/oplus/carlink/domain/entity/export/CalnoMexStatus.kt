package com.oplus.carlink.domain.entity.export

import androidx.annotation.Keep

/**
 * Kept from shrinking so field names survive; only calnoMexType is immutable.
 */
@Keep
data class CalnoMexStatus(
    val calnoMexType: Int,
    var calnoMexMessage: String,
    var calnoMexTitle: String,
    var calnoMexContent: String,
    var calnoMexSize: Int
)
