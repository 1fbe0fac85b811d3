/*
 * Immutable holder that ties a device id to a model name and a web fusion id; @Keep keeps its
 * class and fields from being removed or renamed by shrinking.
 */
package com.oplus.carlink.domain.entity.calnomex

import androidx.annotation.Keep

@Keep
data class UpdateModelInfoDataParam(
    val deviceId: Int,
    val modelName:String,
    val webFusionId:String,
)
