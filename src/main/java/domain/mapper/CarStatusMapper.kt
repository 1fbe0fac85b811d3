/*
 * Converts a car's raw status into its export form. toExportInstructions joins the instructions
 * the car reports as available with the configured list. toExportCarStatus combines a given
 * instruction list with capped mileages, clamped percentages and the device's current network
 * state. Neither method holds state.
 */
package domain.mapper

import app.CarStatusUtils
import com.oplus.carlink.domain.entity.channel.ControlButtonStyle
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.entity.export.ExportCarStatus
import com.oplus.carlink.domain.entity.export.ExportInstruction
import com.oplus.networklib.NetworkMonitor

object CarStatusMapper {

    /**
     * The output follows the order of carInfoInsList. Each entry uses only the first available
     * instruction with the same id, and entries with no match are skipped.
     */
    fun toExportInstructions(status: CarStatus, carInfoInsList: List<CarInfo.Instruction>?): ArrayList<ExportInstruction> =
        ArrayList<ExportInstruction>().apply {
            // A null or empty list on either side returns the empty ArrayList from apply; this
            // check also smart-casts carInfoInsList for the loop.
            if(carInfoInsList.isNullOrEmpty()) return@apply
            if(status.availableControlInstructions.isNullOrEmpty()) return@apply
            carInfoInsList.forEach { cii ->
                status.availableControlInstructions.firstOrNull {
                    it.instruction == cii.instruction && cii.style != ControlButtonStyle.INVISIBLE.style
                }?.let {aci ->
                    add(
                        ExportInstruction(
                            instruction = aci.instruction,
                            clickStatus = 0,
                            status = if (cii.style == ControlButtonStyle.CLICK.style || cii.style == ControlButtonStyle.REDIRECT.style) 0 else aci.status,
                            name = cii.name,
                            style = cii.style,
                            range = cii.range,
                            iconUrls = cii.iconUrls,
                            quickFlag = cii.isQuickFlag,
                            openResultName = cii.openResultName,
                            closeResultName = cii.closeResultName,
                            link = cii.link,
                            confirmType = aci.confirmType)
                    )
                }
            }
        }


    /**
     * carId!! throws NullPointerException when the status has no car id. Mileages are capped at
     * 9999, so 12000 becomes 9999 and 500 stays 500. Percentages outside 0..1 clamp to the near
     * bound: -0.2 gives 0 and 1.5 gives 1, while NaN fails both tests and gives 1. A timestamp of
     * 0 falls back to carStatusUpdateTime. isNetConnected is read from NetworkMonitor at call
     * time, and null AC values become -1 or an empty string.
     */
    fun toExportCarStatus(carStatus: CarStatus, instructions: ArrayList<ExportInstruction>): ExportCarStatus =
        ExportCarStatus(
            carId = carStatus.carId!!,
            availableInstructions = instructions.toMutableList(),
            batteryEnduranceMileage = if (carStatus.batteryEnduranceMileage > 9999f) 9999f else carStatus.batteryEnduranceMileage.toFloat(),
            batteryLeftPercent = if (carStatus.batteryLeftPercent.toDouble() in 0.0..1.0) carStatus.batteryLeftPercent else if (carStatus.batteryLeftPercent < 0) 0f else 1f,
            charging = carStatus.isCharging,
            oilEnduranceMileage = if (carStatus.oilEnduranceMileage > 9999f) 9999f else carStatus.oilEnduranceMileage.toFloat(),
            oilLeftPercent = if (carStatus.oilLeftPercent.toDouble() in 0.0..1.0) carStatus.oilLeftPercent else if (carStatus.oilLeftPercent < 0) 0f else 1f,
            isActive = carStatus.isActive,
            carStatusUpdateTime = if (carStatus.timestamp == 0L) carStatus.carStatusUpdateTime else carStatus.timestamp,
            totalEnduranceMileage = if (carStatus.totalEnduranceMileage > 9999f) 9999f else carStatus.totalEnduranceMileage.toFloat(),
            outsideTemperature = carStatus.outsideTemperature,
            insideTemperature = carStatus.insideTemperature,
            airTemperature = carStatus.airTemperature,
            remainChargingTime = carStatus.remainChargingTime,
            finishChargingTime = carStatus.finishChargingTime,
            isBluetoothConnected = carStatus.isBluetoothConnected,
            isNetConnected = NetworkMonitor.isNetworkConnected(CarStatusUtils.applicationContext),
            isConnected = carStatus.isConnected,
            currentStatus = carStatus.currentStatus,
            isSupportBluetoothControl = carStatus.isSupportBluetoothControl,
            isOnlySupportRke = carStatus.isOnlySupportRke,
            acTempDuration = carStatus.acTemperatureDuration ?: -1L,
            acTemperatureSetting = carStatus.acTemperatureSetting ?: ""
        )

}
