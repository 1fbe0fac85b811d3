/*
 * Serves the bound-car fusion list. Gson reads the JSON payload into BindCarFusionDataParam, and
 * its deviceId and dataTypeFlag go to FusionCarPort, with the flag wrapped in Flags. The port's
 * list is returned unchanged, so filtering by device and flags is left to the port.
 */
package com.oplus.carlink.domain.port.fusion

import com.google.gson.Gson
import com.heytap.opluscarlink.commonlayer.port.fusion.FusionCarPort
import com.oplus.carlink.domain.entity.calnomex.BindCarFusionDataParam
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.Flags

internal object GetBindCarFusionDataList : FusionAction<FusionCarPort> {
    override suspend fun invoke(
        processor: FusionCarPort,
        gson: Gson,
        parcelable: String
    ): List<CarFusionData> =
        with(gson.fromJson(parcelable, BindCarFusionDataParam::class.java)) {
            processor.getBindCarFusionDataList(deviceId, Flags(dataTypeFlag))
        }
}
