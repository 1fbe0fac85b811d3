package com.oplus.carlink.domain.port.fusion

import com.google.gson.Gson
import com.heytap.opluscarlink.commonlayer.port.fusion.FusionCarPort

/**
 * Reads the payload as a decimal device number and returns the port's disconnect result as text;
 * non-numeric text throws NumberFormatException.
 */
internal object DisconnectAction : FusionAction<FusionCarPort> {
    override suspend fun invoke(
        processor: FusionCarPort,
        gson: Gson,
        parcelable: String
    ): String = processor.disconnect(parcelable.toInt()).toString()
}
