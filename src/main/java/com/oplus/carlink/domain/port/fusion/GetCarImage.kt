package com.oplus.carlink.domain.port.fusion

import com.google.gson.Gson
import com.heytap.opluscarlink.commonlayer.port.fusion.FusionCarPort

internal object GetCarImage : FusionAction<FusionCarPort> {
    override suspend fun invoke(
        processor: FusionCarPort,
        gson: Gson,
        parcelable: String
    ): String =
        // The image text goes back as-is, not as JSON.
        processor.getCarImage(parcelable.toInt())
}
