/*
 * Sends a full car record to the port's updateDevice and returns whatever record the port gives
 * back, which may be null.
 */
package com.oplus.carlink.domain.port.fusion

import com.google.gson.Gson
import com.heytap.opluscarlink.commonlayer.port.fusion.FusionCarPort
import com.oplus.carlink.domain.entity.fusion.CarFusionData

internal object UpdateDevice : FusionAction<FusionCarPort> {
    override suspend fun invoke(
        processor: FusionCarPort,
        gson: Gson,
        parcelable: String
    ): CarFusionData? =
        // The payload is the whole record as JSON.
        processor.updateDevice(gson.fromJson(parcelable, CarFusionData::class.java))
}
