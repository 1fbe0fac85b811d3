package com.oplus.carlink.domain.port.rke

import com.google.gson.Gson
import com.oplus.carlink.domain.port.fusion.FusionAction

internal object GetVehicleStatus : FusionAction<ICCCRkeProcessor> {
    override suspend fun invoke(
        processor: ICCCRkeProcessor,
        gson: Gson,
        parcelable: String
    ): String =
        // The payload is the bare vehicle id; the status goes back as decimal text.
        processor.getVehicleStatus(parcelable).toString()
}
