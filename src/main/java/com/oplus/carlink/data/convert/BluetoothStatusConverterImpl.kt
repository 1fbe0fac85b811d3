/*
 * Turns a car status read over Bluetooth into an export status for one car, merging in the
 * instructions still marked as executing for that car. Read instructions are mapped first. Each
 * one with an executing entry then either has that entry dropped through removeExecutingInst or
 * takes the executing status. Finally, switch-style buttons whose status ends as 1 get the disable
 * flag added to their existing click flags. The owner keeps the executing-instruction store behind
 * the two callbacks; this class only reads and prunes it.
 */
package com.oplus.carlink.data.convert

import com.oplus.carlink.domain.utils.LogUtils2
import app.carinfo.CarStatusConverter
import com.oplus.carlink.domain.entity.channel.ControlButtonStyle
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.entity.control.ClickStatus
import com.oplus.carlink.domain.entity.export.ExecutingInstruction
import com.oplus.carlink.domain.entity.export.ExportCarStatus
import domain.mapper.CarStatusMapper

internal class BluetoothStatusConverterImpl(
        private val carInfo: CarInfo,
        private val getExecutingInst: (String) -> Map<String, ExecutingInstruction>,
        private val removeExecutingInst: (String, String) -> Boolean
) : CarStatusConverter {

    override fun toExportCarStatus(carStatus: CarStatus): ExportCarStatus {
        val carId = carInfo.carId
        // ble 状态判断
        val executingInst = getExecutingInst.invoke(carId)
        val exportInstructions =
                CarStatusMapper.toExportInstructions(carStatus, carInfo.instructionList)
        if (executingInst.isNotEmpty()) {
            // Because && binds tighter than ||, an entry is removed only for the pairs executing 3
            // with read 0, or executing 2 with read 1, and the read status is then kept.
            exportInstructions.forEach { exportInstruction ->
                executingInst[exportInstruction.instruction]?.let { execution ->
                    if (execution.status == 3 &&
                                    exportInstruction.status == 0 ||
                                    execution.status == 2 &&
                                    exportInstruction.status == 1
                    ) {
                        // 执行中指令与读取到的状态不符时，清理执行中指令
                        removeExecutingInst.invoke(carId, execution.instruction)
                    } else {
                        // Any other pair, for example executing 2 with read 0, shows the executing
                        // status instead of the read one.
                        exportInstruction.status = execution.status
                        LogUtils2.logInfo("BluetoothStatusConverterImpl", "exportInstruction.status=" + exportInstruction.status)
                    }
                }
            }
        }
        // ble 更新可操作状态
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
