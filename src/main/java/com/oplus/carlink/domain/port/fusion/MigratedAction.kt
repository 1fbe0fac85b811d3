package com.oplus.carlink.domain.port.fusion

import com.google.gson.Gson
import com.oplus.carlink.domain.entity.fusion.CarIdentifier

internal object MigratedAction : FusionAction<ICarFusionDataProcessor> {
    override suspend fun invoke(
        processor: ICarFusionDataProcessor,
        gson: Gson,
        parcelable: String
    ) {
        // The payload is a bare integer, not JSON; non-numeric text makes toInt throw
        // NumberFormatException.
        processor.unregisterListener(CarIdentifier(parcelable.toInt()))
    }
}
