/*
 * Device id and data type flag, with isNeedNotifyDelete false unless set.
 */
package com.oplus.carlink.domain.entity.calnomex

import androidx.annotation.Keep

@Keep
data class UniversalCarFusionParam(
    val deviceId: Int,
    val dataTypeFlag: Int,
    val isNeedNotifyDelete: Boolean = false
)
