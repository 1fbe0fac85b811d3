/*
 * Forwards four remote-vehicle calls through the inherited execute helper. Each call passes an
 * "ICCCRkeProcessor.<method>" tag and the vehicle id, and the trailing lambda maps the reply to
 * the method's return type.
 */
package com.oplus.carlink.domain.port.rke

import com.oplus.carlink.domain.port.calnomex.AbstractCalnoMexActionExecutor
import bridge.ProcessRequest

class CCCRkeProcessor(
    request: ProcessRequest,
    methodName: String,
) : AbstractCalnoMexActionExecutor(request, methodName), ICCCRkeProcessor {
    override suspend fun getVehicleStatus(vehicleId: String): Int {
        return execute("ICCCRkeProcessor.getVehicleStatus", vehicleId) { it.toInt() }
    }

    override suspend fun connectVehicle(vehicleId: String) {
        // The empty lambda ignores whatever reply comes back, so this call yields Unit.
        return execute("ICCCRkeProcessor.connectVehicle", vehicleId) { }
    }

    override suspend fun checkAuthorizations(vehicleId: String): Int {
        return execute("ICCCRkeProcessor.checkAuthorizations", vehicleId) { it.toInt() }
    }

    override suspend fun openBluetooth(vehicleId: String) {
        return execute("ICCCRkeProcessor.openBluetooth", vehicleId) { }
    }
}
