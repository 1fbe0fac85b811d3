package com.oplus.carlink.domain.entity.calnomex

import androidx.annotation.Keep

/**
 * calnoMexMessageStatus is a list, so several status values can go together.
 */
@Keep
data class CalnoMexParam(
    val status: Int,
    val calnoMexMessageStatus: List<Int>,
)
