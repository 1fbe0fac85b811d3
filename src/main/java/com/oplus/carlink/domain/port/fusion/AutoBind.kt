package com.oplus.carlink.domain.port.fusion

import com.google.gson.Gson
import com.heytap.opluscarlink.commonlayer.port.fusion.FusionCarPort
import com.oplus.carlink.domain.entity.calnomex.AutoBindParam
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.Flags

internal object AutoBind : FusionAction<FusionCarPort> {
    override suspend fun invoke(
        processor: FusionCarPort,
        gson: Gson,
        parcelable: String
    ): CarFusionData? =
        with(gson.fromJson(parcelable, AutoBindParam::class.java)) {
            // A missing account id binds under the empty one, as the manager reads an absent ssoId.
            processor.autoBind(ssoId ?: "", Flags(dataTypeFlag), commonAggregationData, carName, carImage, onlineAbilities)
        }
}
