/*
 * Decodes the JSON payload into an AbilityChangeParam and passes its device id and abilities
 * unchanged to the port's updateOnlineAbilityChange, returning no reply to the caller.
 */
package com.oplus.carlink.domain.port.fusion

import param.AbilityChangeParam
import com.google.gson.Gson
import com.heytap.opluscarlink.commonlayer.port.fusion.FusionCarPort

internal object UpdateOnlineAbilityChangeAction : FusionAction<FusionCarPort> {
    override suspend fun invoke(
        processor: FusionCarPort,
        gson: Gson,
        parcelable: String
    ) {
        with(gson.fromJson(parcelable, AbilityChangeParam::class.java)) {
            processor.updateOnlineAbilityChange(deviceId, abilities)
        }
    }
}
