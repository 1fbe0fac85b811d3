/*
 * Pairs the source of a dismissal with the list of alerts dismissed.
 */
package com.oplus.carlink.domain.entity.calnomex

import androidx.annotation.Keep

@Keep
data class DismissCalnoMexParam(
    val dismissSourceType: DismissSourceType,
    val carAlerts: List<CalnoMex>,
)
