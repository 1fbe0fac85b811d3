/*
 * Forwards a device's connection status change to carConnectionHelper; this function itself reads
 * and writes no fusion record.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.ConnectionStatus

internal suspend fun CarFusionDataManager.updateConnectionStatusCarFusionData(
    deviceId: Int,
    connectionStatus: ConnectionStatus
) {
    carConnectionHelper.updateConnectionStatus(deviceId, connectionStatus)
}
