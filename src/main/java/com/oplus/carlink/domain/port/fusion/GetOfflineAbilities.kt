/*
 * Reads one device's offline abilities from the port. The payload is the device id as decimal
 * text, and non-numeric text makes toInt throw NumberFormatException.
 */
package com.oplus.carlink.domain.port.fusion

import com.google.gson.Gson
import com.heytap.opluscarlink.commonlayer.port.fusion.FusionCarPort
import com.oplus.carlink.domain.entity.fusion.AbilityData

internal object GetOfflineAbilities : FusionAction<FusionCarPort> {
    override suspend fun invoke(
        processor: FusionCarPort,
        gson: Gson,
        parcelable: String
    ): List<AbilityData> =
        processor.getOfflineAbilities(parcelable.toInt())
}
