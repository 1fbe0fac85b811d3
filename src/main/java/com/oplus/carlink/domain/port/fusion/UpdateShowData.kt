/*
 * Records a car's show count and show time, taken from the JSON payload. Unlike its neighbours,
 * this action runs on CarFusionDataManager, and updateShowData is an imported extension function,
 * not a member.
 */
package com.oplus.carlink.domain.port.fusion

import com.google.gson.Gson
import com.heytap.opluscarlink.carcontrol.fusion.CarFusionDataManager
import com.heytap.opluscarlink.carcontrol.fusion.updateShowData
import com.oplus.carlink.domain.entity.calnomex.UpdateShowDataParam
import com.oplus.carlink.domain.entity.fusion.CarFusionData

internal object UpdateShowData : FusionAction<CarFusionDataManager> {
    override suspend fun invoke(
        processor: CarFusionDataManager,
        gson: Gson,
        parcelable: String
    ): CarFusionData? =
        with(gson.fromJson(parcelable, UpdateShowDataParam::class.java)) {
            processor.updateShowData(deviceId, showCount, showTime)
        }
}
