/*
 * Lists the devices the FusionCarPort returns. The gson and payload arguments go unused, so any
 * payload text, even empty, makes the same call.
 */
package com.oplus.carlink.domain.port.fusion

import com.google.gson.Gson
import com.heytap.opluscarlink.commonlayer.port.fusion.FusionCarPort
import com.oplus.carlink.domain.entity.fusion.UnionDevice

internal object GetDevices : FusionAction<FusionCarPort> {
    override suspend fun invoke(
        processor: FusionCarPort,
        gson: Gson,
        parcelable: String
    ): List<UnionDevice> =
        processor.getDevices()
}
