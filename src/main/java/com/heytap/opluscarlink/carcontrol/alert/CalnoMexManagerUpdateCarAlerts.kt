/*
 * Takes newly arrived alerts and drops any already stored under the same companyId and serialId.
 * It strips the command and control button from alerts the car cannot execute. The rest go to
 * CalnoMexHandleTask inside a database transaction with the SERVER dismiss source. Control support
 * needs the alert's command JSON to parse, with at least one command key found in the car's
 * instruction list from CarStateManager. A missing field, unknown car, failed parse or thrown
 * error counts as unsupported.
 */
package com.heytap.opluscarlink.carcontrol.alert

import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.entity.calnomex.DismissSourceType
import com.oplus.carlink.domain.entity.channel.ControlCommand
import com.oplus.carlink.domain.utils.LogUtils2
import app.cache.JsonCacheManager

/**
 * 该函数可以将所有新到达的CarAlerts内的消息插入到数据库中，已存在相同companyId和serialId的消息会被过滤掉
 *
 * @param carAlerts 车辆提醒数据集合
 * */
internal fun CalnoMexManager.updateCarAlerts(carAlerts: List<CalnoMex>) {
    LogUtils2.logDebug("CalnoMexManager", "insertCarAlerts: $carAlerts")
    val dismissSourceType = DismissSourceType.SERVER
    // Each lookup runs before the transaction, so two alerts with equal keys in one batch both
    // pass this filter.
    val insertCarAlerts = carAlerts
        .filter { calnoMex ->
            CalnoMexManager.getCalnoMexRepository().findAlert(
                companyId = calnoMex.companyId,
                serialId = calnoMex.serialId
            ) == null
        }
        .map { calnoMex ->
            if (calnoMex.isSupportsVehicleControl) {
                calnoMex
            } else {
                // A null carInfo stays null; otherwise only command and controlButton are cleared.
                calnoMex.copy(
                    carInfo = calnoMex.carInfo?.copy(
                        command = null,
                        controlButton = null
                    )
                )
            }
        }
    database.runInTransaction(CalnoMexHandleTask(dismissSourceType, null, insertCarAlerts))
}

/**
 * 判断车辆的实际能力是否支持 CalnoMex.CarInfo 中的控制指令，不支持时视为不可控
 */
private val CalnoMex.isSupportsVehicleControl: Boolean
    get() {
        return try {
            val companyId = this.companyId
            val carId = this.carInfo?.carId
            val executeCommand = this.carInfo?.command
            if (companyId.isEmpty() ||
                executeCommand == null || executeCommand.isEmpty() ||
                carId == null || carId.isEmpty()
            ) {
                return false
            }
            val carInfo = CarStateManager.getInstance().getCarInfoById(carId, companyId) ?: return false
            val controlCommand = JsonCacheManager.fromJson(ControlCommand::class.java, executeCommand) ?: return false
            LogUtils2.logDebug(
                "CalnoMexManager",
                "$controlCommand ${
                    carInfo.instructionList
                        .joinToString(", ") { it.instruction.toString() }
                }"
            )
            // Example: command keys A and B against instructions [B] give true; an empty
            // instruction list gives false.
            carInfo.instructionList.isNotEmpty() && carInfo.instructionList.any { instructionInfoItem ->
                controlCommand.commandCode.any { commandCodeItem ->
                    commandCodeItem.commandKey == instructionInfoItem.instruction
                }
            }
        } catch (t: Throwable) {
            // The Result is built only for the log line; the getter still returns false.
            Result.failure<Boolean>(t).also {
                LogUtils2.logInfo("CalnoMexManager", "isSupportsVehicleControl " + it.toString())
            }
            false
        }
    }
