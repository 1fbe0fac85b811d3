package com.oplus.carlink.domain.port.fusion

import com.google.gson.Gson

internal object DisconnectAction : FusionAction<ICarFusionDataProcessor> {
    /**
     * The payload must be a decimal integer; the boolean result is returned as text.
     */
    override suspend fun invoke(
        processor: ICarFusionDataProcessor,
        gson: Gson,
        parcelable: String
    ): String = processor.isAbilityEnabled(parcelable.toInt()).toString()
}
