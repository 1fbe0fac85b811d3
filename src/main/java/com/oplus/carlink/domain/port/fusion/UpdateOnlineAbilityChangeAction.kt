package com.oplus.carlink.domain.port.fusion

import ability.AbilityChangeParam
import com.google.gson.Gson

internal object UpdateOnlineAbilityChangeAction : FusionAction<ICarFusionDataProcessor> {
    override suspend fun invoke(
        processor: ICarFusionDataProcessor,
        gson: Gson,
        parcelable: String
    ) {
        // The payload must be AbilityChangeParam JSON; the ability list is passed on with its
        // device id.
        with(gson.fromJson(parcelable, AbilityChangeParam::class.java)) {
            processor.saveAbilities(deviceId = deviceId, abilities = abilities)
        }
    }
}
