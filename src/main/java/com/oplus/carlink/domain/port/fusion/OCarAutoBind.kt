/*
 * Binds a device to an OCar fusion record automatically. The JSON payload is decoded as an
 * OCarAutoBindParam, and its deviceId and fusionId go straight to the port.
 */
package com.oplus.carlink.domain.port.fusion

import com.google.gson.Gson
import com.heytap.opluscarlink.commonlayer.port.fusion.FusionCarPort
import com.oplus.carlink.domain.entity.calnomex.OCarAutoBindParam
import com.oplus.carlink.domain.entity.fusion.CarFusionData

internal object OCarAutoBind : FusionAction<FusionCarPort> {
    override suspend fun invoke(
        processor: FusionCarPort,
        gson: Gson,
        parcelable: String
    ): CarFusionData? =
        with(gson.fromJson(parcelable, OCarAutoBindParam::class.java)) {
            processor.oCarAutoBind(deviceId, fusionId)
        }
}
