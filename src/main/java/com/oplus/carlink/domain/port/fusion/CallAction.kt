package com.oplus.carlink.domain.port.fusion

import com.google.gson.Gson

internal object CallAction : FusionAction<ICarFusionDataProcessor> {
    /**
     * Returns the device type as text, so callers always receive a plain string.
     */
    override suspend fun invoke(
        processor: ICarFusionDataProcessor,
        gson: Gson,
        parcelable: String
    ): String = processor.getDeviceType(parcelable).toString()
}
