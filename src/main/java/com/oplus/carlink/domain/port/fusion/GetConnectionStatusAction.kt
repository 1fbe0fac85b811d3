package com.oplus.carlink.domain.port.fusion

import com.google.gson.Gson
import com.oplus.carlink.domain.entity.calnomex.UniversalCarFusionParam
import com.oplus.carlink.domain.entity.fusion.CarIdentifier

internal object GetConnectionStatusAction : FusionAction<ICarFusionDataProcessor> {
    override suspend fun invoke(
        processor: ICarFusionDataProcessor,
        gson: Gson,
        parcelable: String
    ): String = with(gson.fromJson(parcelable, UniversalCarFusionParam::class.java)) {
        // Returns the enum constant's name, so renaming a constant changes the text callers
        // receive.
        processor.getConnectionStatus(deviceId, CarIdentifier(dataTypeFlag)).name
    }
}
