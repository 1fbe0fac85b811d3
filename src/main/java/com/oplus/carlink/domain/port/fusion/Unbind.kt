/*
 * Unbinds a device for one data type. The JSON payload becomes an UnbindParam, and its numeric
 * dataTypeFlag is wrapped in Flags rather than mapped to a single FusionFlag.
 */
package com.oplus.carlink.domain.port.fusion

import com.google.gson.Gson
import com.heytap.opluscarlink.commonlayer.port.fusion.FusionCarPort
import com.oplus.carlink.domain.entity.calnomex.UnbindParam
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.Flags

internal object Unbind : FusionAction<FusionCarPort> {
    override suspend fun invoke(
        processor: FusionCarPort,
        gson: Gson,
        parcelable: String
    ): CarFusionData? =
        with(gson.fromJson(parcelable, UnbindParam::class.java)) {
            processor.unbind(deviceId, Flags(dataTypeFlag))
        }
}
