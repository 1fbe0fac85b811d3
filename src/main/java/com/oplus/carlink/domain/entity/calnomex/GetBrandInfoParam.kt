/*
 * Pairs an integer type with an appId string; neither has a default.
 */
package com.oplus.carlink.domain.entity.calnomex

import androidx.annotation.Keep

@Keep
data class GetBrandInfoParam(
    val type: Int,
    val appId: String,
)
