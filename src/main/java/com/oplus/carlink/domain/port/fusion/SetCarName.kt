/*
 * Renames a car. The JSON payload is decoded as a SetCarNameParam, its deviceId and carName go to
 * the port, and the port's nullable record is returned.
 */
package com.oplus.carlink.domain.port.fusion

import com.google.gson.Gson
import com.heytap.opluscarlink.commonlayer.port.fusion.FusionCarPort
import com.oplus.carlink.domain.entity.calnomex.SetCarNameParam
import com.oplus.carlink.domain.entity.fusion.CarFusionData

internal object SetCarName : FusionAction<FusionCarPort> {
    override suspend fun invoke(
        processor: FusionCarPort,
        gson: Gson,
        parcelable: String
    ): CarFusionData? =
        with(gson.fromJson(parcelable, SetCarNameParam::class.java)) {
            processor.setCarName(deviceId, carName)
        }
}
