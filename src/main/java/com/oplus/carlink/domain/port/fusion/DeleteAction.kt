/*
 * Decodes the JSON payload into a UniversalCarFusionParam and hands its device id, its data type
 * flag wrapped in Flags, and its notify choice to the port's delete, with no reply.
 */
package com.oplus.carlink.domain.port.fusion

import com.google.gson.Gson
import com.heytap.opluscarlink.commonlayer.port.fusion.FusionCarPort
import com.oplus.carlink.domain.entity.calnomex.UniversalCarFusionParam
import com.oplus.carlink.domain.entity.fusion.Flags

internal object DeleteAction : FusionAction<FusionCarPort> {
    override suspend fun invoke(
        processor: FusionCarPort,
        gson: Gson,
        parcelable: String
    ) {
        with(gson.fromJson(parcelable, UniversalCarFusionParam::class.java)) {
            processor.delete(deviceId, Flags(dataTypeFlag), isNeedNotifyDelete)
        }
    }
}
