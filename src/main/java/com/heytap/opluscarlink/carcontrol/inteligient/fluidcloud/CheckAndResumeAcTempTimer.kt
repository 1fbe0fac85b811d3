/*
 * Sends a CLOSE command for AC_TEMP on the default car, but only when that instruction reports
 * status 1, and then sets cloudActive to true. The screen-on timeout path logs a message and
 * delegates to this shared close step, and the AC_TEMP timer coroutines call it when their wait
 * ends.
 */
package com.heytap.opluscarlink.carcontrol.inteligient.fluidcloud

import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.oplus.carlink.domain.entity.channel.CommandCode
import com.oplus.carlink.domain.entity.channel.ControlCommand
import com.oplus.carlink.domain.entity.control.CommandSource
import com.oplus.carlink.domain.entity.control.InstructionType
import com.oplus.carlink.domain.utils.LogUtils2

/** 亮屏检查时 AC_TEMP 已超时：若仍在运行则关闭 */
internal suspend fun SmartControlManager.checkAndResumeAcTempTimer() {
    LogUtils2.logDebugLong("SmartControlManager", "time out! Close AcTemp! (from screen on check)")
    closeAcTempIfRunning()
}

/** 关闭 AC_TEMP 的公共实现（定时器到期与亮屏超时共用） */
internal fun SmartControlManager.closeAcTempIfRunning() {
    // Returns without doing anything when there is no default car or the car has no carId.
    val carId = CarStateManager.getInstance().getDefaultCarInfo()?.carId ?: return
    val status = CarStateManager.getInstance().getCarStatus(carId)
    val acTempInstruction = status?.availableInstructions?.find {
        it.instruction == InstructionType.AC_TEMP.instructionName
    }
    // A null status, a missing AC_TEMP instruction or any status other than 1 skips the command
    // and leaves cloudActive unchanged.
    if (acTempInstruction?.status == 1) {
        val command = ControlCommand(
            carId,
            listOf(CommandCode(InstructionType.AC_TEMP.instructionName, "CLOSE"))
        )
        CarStateManager.getInstance().executeControl(command, CommandSource.SOURCE_TIME_OUT_AUTO_CLOSE)
        cloudActive.set(true)
    }
}
