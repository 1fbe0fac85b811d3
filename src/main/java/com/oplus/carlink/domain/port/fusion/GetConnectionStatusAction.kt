/*
 * Decodes the JSON payload into a UniversalCarFusionParam, asks the port for that device's
 * connection status under the data type flag wrapped in Flags, and replies with the status's name.
 */
package com.oplus.carlink.domain.port.fusion

import com.google.gson.Gson
import com.heytap.opluscarlink.commonlayer.port.fusion.FusionCarPort
import com.oplus.carlink.domain.entity.calnomex.UniversalCarFusionParam
import com.oplus.carlink.domain.entity.fusion.Flags

internal object GetConnectionStatusAction : FusionAction<FusionCarPort> {
    override suspend fun invoke(
        processor: FusionCarPort,
        gson: Gson,
        parcelable: String
    ): String = with(gson.fromJson(parcelable, UniversalCarFusionParam::class.java)) {
        processor.getConnectionStatus(deviceId, Flags(dataTypeFlag)).name
    }
}
