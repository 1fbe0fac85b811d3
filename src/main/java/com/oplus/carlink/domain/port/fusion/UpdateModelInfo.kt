/*
 * Updates a device's model. The JSON payload becomes an UpdateModelInfoDataParam, its deviceId,
 * modelName and webFusionId go to the port, and the nullable CarFusionData result is returned.
 */
package com.oplus.carlink.domain.port.fusion

import com.google.gson.Gson
import com.heytap.opluscarlink.commonlayer.port.fusion.FusionCarPort
import com.oplus.carlink.domain.entity.calnomex.UpdateModelInfoDataParam
import com.oplus.carlink.domain.entity.fusion.CarFusionData

internal object UpdateModelInfo : FusionAction<FusionCarPort> {
    override suspend fun invoke(
        processor: FusionCarPort,
        gson: Gson,
        parcelable: String
    ): CarFusionData? =
        with(gson.fromJson(parcelable, UpdateModelInfoDataParam::class.java)) {
            processor.updateModelInfo(deviceId, modelName, webFusionId)
        }
}
