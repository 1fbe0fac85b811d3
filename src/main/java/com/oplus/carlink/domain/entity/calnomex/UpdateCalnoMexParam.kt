/*
 * Immutable payload carrying a list of CalnoMex entries with one integer value.
 */
package com.oplus.carlink.domain.entity.calnomex

import androidx.annotation.Keep

@Keep
data class UpdateCalnoMexParam(
    val carAlerts: List<CalnoMex>,
    val value: Int
)
