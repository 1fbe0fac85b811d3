package com.oplus.carlink.domain.port.fusion

import com.google.gson.Gson
import com.heytap.opluscarlink.commonlayer.port.fusion.FusionCarPort

internal object CallAction : FusionAction<FusionCarPort> {
    /**
     * Returns the provider's result code as text, so callers always receive a plain string.
     */
    override suspend fun invoke(
        processor: FusionCarPort,
        gson: Gson,
        parcelable: String
    ): String = processor.callAction(parcelable).toString()
}
