package com.oplus.carlink.domain.port.fusion

import com.google.gson.Gson
import com.oplus.carlink.domain.entity.calnomex.UniversalCarFusionParam
import com.oplus.carlink.domain.entity.fusion.CarIdentifier

internal object DeleteAction : FusionAction<ICarFusionDataProcessor> {
    override suspend fun invoke(
        processor: ICarFusionDataProcessor,
        gson: Gson,
        parcelable: String
    ) {
        // The payload must be UniversalCarFusionParam JSON; malformed text makes Gson throw before
        // the processor is called.
        with(gson.fromJson(parcelable, UniversalCarFusionParam::class.java)) {
            processor.notifyConnectionChanged(deviceId, CarIdentifier(dataTypeFlag), isNeedNotifyDelete)
        }
    }
}
