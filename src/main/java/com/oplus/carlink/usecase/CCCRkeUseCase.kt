/*
 * Wraps CCCRkeProcessor so that the status and authorization queries return fixed codes when the
 * call throws. The connect and Bluetooth calls let any exception reach the caller.
 */
package com.oplus.carlink.usecase

import com.oplus.carlink.data.fusion.UniversalProcessRequest
import com.oplus.carlink.domain.port.rke.CCCRkeProcessor
import com.oplus.carlink.domain.port.rke.ICCCRkeProcessor

class CCCRkeUseCase(request: UniversalProcessRequest) : ICCCRkeProcessor {
    private val processor: ICCCRkeProcessor = CCCRkeProcessor(request, "ICCCRkeProcessor.method_name")

    override suspend fun getVehicleStatus(vehicleId: String): Int = try {
        processor.getVehicleStatus(vehicleId)
    } catch (throwable: Throwable) {
        // Any Throwable from the processor, cancellation included, is reported as status 1.
        1
    }

    override suspend fun connectVehicle(vehicleId: String) {
        processor.connectVehicle(vehicleId)
    }

    /**
     * Here failures map to -1, unlike the 1 used for vehicle status.
     */
    override suspend fun checkAuthorizations(vehicleId: String): Int = try {
        processor.checkAuthorizations(vehicleId)
    } catch (throwable: Throwable) {
        -1
    }

    override suspend fun openBluetooth(vehicleId: String) {
        processor.openBluetooth(vehicleId)
    }
}
