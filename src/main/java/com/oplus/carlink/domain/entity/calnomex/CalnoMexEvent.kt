package com.oplus.carlink.domain.entity.calnomex

import androidx.annotation.Keep

/**
 * What happened to the car alerts, told to the alert lifecycle listeners and, as JSON, to the
 * clients of ControlExportedService: 0 arrived, 1 dismissed (with where from), 2 updated.
 */
@Keep
data class CalnoMexEvent(
    val eventType: Int,
    val dismissSourceType: DismissSourceType? = null,
)
