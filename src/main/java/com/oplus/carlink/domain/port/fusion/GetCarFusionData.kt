/*
 * Looks up one car's fusion record by device id, which arrives as decimal text. Text that is not
 * an Int makes toInt throw NumberFormatException.
 */
package com.oplus.carlink.domain.port.fusion

import com.google.gson.Gson
import com.heytap.opluscarlink.commonlayer.port.fusion.FusionCarPort
import com.oplus.carlink.domain.entity.fusion.CarFusionData

internal object GetCarFusionData : FusionAction<FusionCarPort> {
    override suspend fun invoke(
        processor: FusionCarPort,
        gson: Gson,
        parcelable: String
    ): CarFusionData? =
        // The payload is the bare device id.
        processor.getCarFusionData(parcelable.toInt())
}
