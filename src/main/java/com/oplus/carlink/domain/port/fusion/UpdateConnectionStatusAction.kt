/*
 * Decodes the JSON payload into an UpdateConnectionStatusParam and hands its device id and
 * connection status unchanged to the port's updateConnectionStatus, returning no reply, unlike the
 * status query action.
 */
package com.oplus.carlink.domain.port.fusion

import com.google.gson.Gson
import com.heytap.opluscarlink.commonlayer.port.fusion.FusionCarPort
import com.oplus.carlink.domain.entity.calnomex.UpdateConnectionStatusParam

internal object UpdateConnectionStatusAction : FusionAction<FusionCarPort> {
    override suspend fun invoke(
        processor: FusionCarPort,
        gson: Gson,
        parcelable: String
    ) {
        with(gson.fromJson(parcelable, UpdateConnectionStatusParam::class.java)) {
            processor.updateConnectionStatus(deviceId, connectionStatus)
        }
    }
}
