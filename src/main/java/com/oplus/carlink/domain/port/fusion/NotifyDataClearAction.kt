package com.oplus.carlink.domain.port.fusion

import com.google.gson.Gson
import com.heytap.opluscarlink.commonlayer.port.fusion.FusionCarPort
import com.oplus.carlink.domain.entity.fusion.FusionFlag

internal object NotifyDataClearAction : FusionAction<FusionCarPort> {
    override suspend fun invoke(
        processor: FusionCarPort,
        gson: Gson,
        parcelable: String
    ) {
        // The payload (a bare flag value) is not read: only the car-connect slots can be cleared.
        processor.notifyDataClear(FusionFlag.CarConnectFlag)
    }
}
