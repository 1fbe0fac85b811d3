/*
 * Passes the device ID and data-type flag straight to carConnectionHelper and returns its
 * connection status unchanged, with no logic of its own.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.ConnectionStatus
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag

suspend fun CarFusionDataManager.getConnectionStatus(
    deviceId: Int,
    dataTypeFlag: FlagValue<FusionFlag>,
): ConnectionStatus? {
    return carConnectionHelper.getConnectionStatus(deviceId, dataTypeFlag)
}
