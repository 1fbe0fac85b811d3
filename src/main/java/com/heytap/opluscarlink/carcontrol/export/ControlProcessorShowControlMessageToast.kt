/*
 * Decides whether a finished control command shows a toast, based on its source, the instruction's
 * button style and a result code. Three checks run in order. A portal send-address command on an
 * invisible button gets its own toast and returns early. Code 1 shows the instruction's open or
 * close result name. Code 2 from fluid, notification or Breeno-suggest sources shows the
 * error-code message. Any exception is logged and no toast follows.
 */
package com.heytap.opluscarlink.carcontrol.export

import com.heytap.opluscarlink.R
import com.oplus.carlink.data.errorcode.ErrorCodeManager
import com.oplus.carlink.domain.entity.channel.ControlButtonStyle
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CommandSource
import com.oplus.carlink.domain.entity.control.ControlInstruction
import com.oplus.carlink.domain.entity.control.ControlMessage
import com.oplus.carlink.domain.entity.control.InstructionType
import com.oplus.carlink.domain.utils.LogUtils2
import app.CarStatusUtils

// 功能：显示控制消息的toast提示。
internal fun showControlMessageToast(
    source: CommandSource,
    instruction: CarInfo.Instruction?,
    code: Int,
    data: ControlMessage.ControlData,
    isShowToast: Boolean,
    controlInstruction: ControlInstruction
) {
    try {
        // A null instruction fails the style comparison, which keeps the smart cast on the next
        // line valid.
        if (source == CommandSource.SOURCE_PORTAL
            && instruction?.style == ControlButtonStyle.INVISIBLE.style
            && instruction.instruction == InstructionType.SEND_ADDRESS.instructionName
        ) {
            if (code == 1) {
                CarStatusUtils.showToastResId(R.string.send_address_success_wait_connect_car)
            } else {
                var message = ErrorCodeManager.getInstance().getMessageByCode(data.code)
                // The generic unknown-error text is recognised by comparing it with the localized
                // resource string, and is swapped for a send-address failure message.
                if (message == CarStatusUtils.applicationContext.getString(R.string.unknown_error)) {
                    message = CarStatusUtils.applicationContext.getString(R.string.send_address_to_car_failed)
                }
                CarStatusUtils.showToastMessage(message)
            }
            return
        }

        // The mini source never gets this success toast. Other sources need a CLICK-style button,
        // except SDK calls with isShowToast true, which skip the style check.
        if (source != CommandSource.SOURCE_MINI && code == 1) {
            // SDK来源且要求显示toast时不检查按钮样式
            if (source != CommandSource.SOURCE_SDK || isShowToast.not()) {
                if (instruction?.style != ControlButtonStyle.CLICK.style) {
                    LogUtils2.logDebugLong(
                        "ControlProcessor",
                        "No need show toast"
                    )
                    return
                }
            }
            // Only the instructionValue "OPEN" selects openResultName; any other value uses
            // closeResultName.
            val operateResult = if (controlInstruction.instructionValue == "OPEN"
            ) instruction?.openResultName
            else instruction?.closeResultName
            LogUtils2.logDebugLong("ControlProcessor", "need show toast:$operateResult:")
            if (operateResult.isNullOrEmpty().not()) {
                CarStatusUtils.showToastMessage(operateResult!!)
            }
        }

        // Sources are matched by their source field. Code 2 is required, so a code-1 command that
        // reached the block above never toasts twice.
        if ((source.source == CommandSource.SOURCE_FLUID.source
                || source.source == CommandSource.SOURCE_NOTIFICATION.source
                || source.source == CommandSource.SOURCE_BREENO_SUGGEST.source)
            && code == 2
        ) {
            val toastMessage = ErrorCodeManager.getInstance().getMessageByCode(data.code)
            LogUtils2.logDebugLong("ControlProcessor", "need show toast:$toastMessage")
            if (toastMessage.isNotEmpty()) {
                CarStatusUtils.showToastMessage(toastMessage)
            }
        }
    } catch (e: Exception) {
        LogUtils2.logErrorWithTag(
            "ControlProcessor",
            "showControlMessageToast Exception: ${e.message} "
        )
    }
}
