/*
 * Serves the list of all car fusion data by calling FusionCarPort with no arguments. gson and the
 * payload are not read, so any payload gives the same result.
 */
package com.oplus.carlink.domain.port.fusion

import com.google.gson.Gson
import com.heytap.opluscarlink.commonlayer.port.fusion.FusionCarPort
import com.oplus.carlink.domain.entity.fusion.CarFusionData

internal object GetAllCarFusionDataList : FusionAction<FusionCarPort> {
    override suspend fun invoke(
        processor: FusionCarPort,
        gson: Gson,
        parcelable: String
    ): List<CarFusionData> =
        // The payload ("{}") carries nothing.
        processor.getAllCarFusionDataList()
}
