package com.oplus.carlink.domain.port.fusion

import com.google.gson.Gson
import com.oplus.carlink.domain.entity.calnomex.UpdateConnectionStatusParam

internal object UpdateConnectionStatusAction : FusionAction<ICarFusionDataProcessor> {
    override suspend fun invoke(
        processor: ICarFusionDataProcessor,
        gson: Gson,
        parcelable: String
    ) {
        // The payload must be UpdateConnectionStatusParam JSON; malformed text throws before any
        // status is stored.
        with(gson.fromJson(parcelable, UpdateConnectionStatusParam::class.java)) {
            processor.setConnectionStatus(deviceId, connectionStatus)
        }
    }
}
