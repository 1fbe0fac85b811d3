/*
 * Pairs a list of car info entries with a boolean cached flag.
 */
package com.oplus.carlink.domain.entity.control

import androidx.annotation.Keep

@Keep
data class CarInfoResult(
    val mCarInfoList: List<CarInfo>,
    val mCached: Boolean
)
