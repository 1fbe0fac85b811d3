/*
 * Turns a car status received from the server into an export status, overlaying the statuses of
 * instructions still executing for that car. Unlike the Bluetooth path, an executing entry always
 * replaces the read status, and nothing is removed from the executing store.
 */
package com.oplus.carlink.data.convert

import app.carinfo.CarStatusConverter
import com.oplus.carlink.domain.entity.channel.ControlButtonStyle
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.entity.control.ClickStatus
import com.oplus.carlink.domain.entity.export.ExecutingInstruction
import com.oplus.carlink.domain.entity.export.ExportCarStatus
import com.oplus.carlink.domain.utils.LogUtils2
import domain.mapper.CarStatusMapper

internal class ServerStatusConverterImpl(
    private val carInfo: CarInfo,
    private val getExecutingInst: (String) -> Map<String, ExecutingInstruction>
) : CarStatusConverter {

    override fun toExportCarStatus(carStatus: CarStatus): ExportCarStatus {
        LogUtils2.logDebugLong( "ServerStatusConverterImpl", "convertCarStatus ")
        val exportInstructions =
            CarStatusMapper.toExportInstructions(carStatus, carInfo.instructionList)
        val carId = carInfo.carId
        // 执行中指令状态
        val executingInst = getExecutingInst.invoke(carId)
        // The overlay must run before the disable pass, which checks the final status; for
        // example, an executing status of 1 on a SWITCH_OPEN button disables it even if the server
        // reported 0.
        exportInstructions.forEach { exportInstruction ->
            executingInst[exportInstruction.instruction]?.let { execution ->
                exportInstruction.status = execution.status
            }
        }
        // 更新可操作状态
        exportInstructions.forEach { exportInstruction ->
            // 开关按钮状态为 1 时禁止点击
            if (exportInstruction.style == ControlButtonStyle.SWITCH_OPEN.style &&
                exportInstruction.status == 1
            ) {
                exportInstruction.clickStatus =
                    exportInstruction.clickStatus or ClickStatus.DISABLE.flag
            }
        }
        return CarStatusMapper.toExportCarStatus(carStatus, exportInstructions)
    }
}
