/*
 * Runs one car-control instruction for a car as an extension of ControlProcessor. An instruction
 * that carries a link is handed to the car maker's app and returns early. Any other instruction
 * goes to ControlService, and the returned or later-delivered ControlTask is recorded in
 * pendingInstructions, attached to controlJob, and its id is published on controlTaskChannel.
 * Every failure except coroutine cancellation is turned into an error code and reported through
 * dispatchControlErrorEvent.
 */
package com.heytap.opluscarlink.carcontrol.export

import capsule.CapsuleInfo
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.heytap.opluscarlink.carcontrol.inteligient.fluidcloud.SmartControlManager
import com.oplus.carlink.data.companyinfo.CarAppChecker
import com.oplus.carlink.data.errorcode.ErrorCodeManager
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CommandSource
import com.oplus.carlink.domain.entity.control.ControlInstruction
import com.oplus.carlink.domain.entity.control.ControlTask
import com.oplus.carlink.domain.entity.control.InstructionType
import com.oplus.carlink.domain.exception.AccountException
import com.oplus.carlink.domain.exception.ApiException
import com.oplus.carlink.domain.exception.ControlException
import com.oplus.carlink.domain.exception.HttpException
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.UriUtil
import com.oplus.carlink.utils.ErrorHandlingUtils
import control.ControlJob
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import app.carinfo.ControlService

suspend fun ControlProcessor.handleControl3(
    controlInstruction: ControlInstruction,
    instruction: CarInfo.Instruction,
    carInfo: CarInfo,
    carId: String,
    source: CommandSource,
    control: ControlService,
    controlJob: ControlJob,
    controlTaskChannel: Channel<String>
) {
    try {
        LogUtils2.logDebug("ControlProcessor", "onControl:$controlInstruction")
        val link = instruction.link
        // 指令带有跳转链接时，交由车企 APP 执行控制
        if (!link.isNullOrEmpty()) {
            // If the maker's app is missing, a ControlException with code 6001 is thrown; the
            // catch block below reports it like any other ControlException.
            if (!CarAppChecker(null).checkCarAppIsInstalled(carInfo.companyId)) {
                throw ControlException(
                    6001,
                    ErrorCodeManager.getInstance().getMessageByCode(6001),
                    carInfo.companyId,
                )
            }

            // When parseLinkParams returns null, the link is passed on unchanged.
            val newLink = UriUtil.parseLinkParams(carId, instruction.link, null, true) ?: instruction.link
            StatisticsUtils.uploadError(
                "ControlProcessor",
                carInfo.companyId,
                carInfo.carId,
                "handControl:newLink:$newLink"
            )
            VerifyManager.getInstance()
                .startControlInCarApp(newLink, carInfo.companyId, source)

            // Clears this instruction from the car's job map, since the link path ends here
            // without creating a ControlTask.
            jobsByCarId[carId]?.remove(controlInstruction.instruction)
            return
        }

        ControlProcessor.handleControlStarted(this, carInfo.carId, controlInstruction)

        val taskChannel = Channel<ControlTask>()
        // A null result means the task arrives later on taskChannel. Channel() has no buffer, so
        // receive suspends until the sender hands the task over.
        var controlTask = control.sendInstruction(controlInstruction, taskChannel)
        if (controlTask == null) {
            LogUtils2.logDebug("ControlProcessor", "task is null, wait!")
            controlTask = taskChannel.receive()
        }

        LogUtils2.logDebug("ControlProcessor", "get control task: $controlTask $controlInstruction")
        // Keys the instruction by task id so the task can be matched back to it later.
        pendingInstructions[controlTask.taskId] = controlInstruction

        // Only AC_TEMP has extra handling. OPEN is also kept in lastInstructions, and CLOSE
        // updates the floating capsule with close-AC text right away. Any other value gets
        // neither.
        if (controlInstruction.instruction == InstructionType.AC_TEMP.instructionName) {
            if (controlInstruction.instructionValue == "OPEN") {
                lastInstructions[controlTask.taskId] = controlInstruction
            } else if (controlInstruction.instructionValue == "CLOSE") {
                SmartControlManager.getInstance().updateFluidCloud(
                    CapsuleInfo(
                        isCarCanBeControlledImmediately = true,
                        licenseNumber = carInfo.name,
                        titleOnSuccess = "已关空调",
                        messageOnSuccess = "已关闭空调",
                        key = SmartControlManager.getInstance().fluidCloudData?.key ?: "",
                        messageInLoadingState = "关闭空调",
                        imageUrl = "/assets/images/loading.webp",
                        profileImageUrl = SmartControlManager.getInstance().fluidCloudData?.profileImageUrl,
                        carId = carInfo.carId
                    ), false
                )
            }
        }

        // Stamps the instruction name on the task before it is stored on controlJob and passed to
        // handleControlTask.
        controlTask.instruction = controlInstruction.instruction
        controlJob.useCase = control
        controlJob.task = controlTask
        ControlProcessor.handleControlTask(this, carInfo.carId, controlTask, controlInstruction)

        // Binder activation runs only for app-type cars for which shouldLaunchJob agrees. It lasts
        // for the task's timeoutSeconds.
        if (carInfo.isAppType && ControlProcessor.shouldLaunchJob(this, carId, controlInstruction)) {
            ControlProcessor.onBinderActive(this, carId, carInfo.companyId, controlTask.timeoutSeconds)
        }

        // The send runs in its own coroutine, so this function returns without waiting for a
        // receiver on controlTaskChannel.
        coroutineScope.launch { controlTaskChannel.send(controlTask.taskId) }
    } catch (e: CancellationException) {
        // Rethrown so that cancelling the coroutine is not reported as a control error.
        throw e
    } catch (e: Exception) {
        LogUtils2.logError("ControlProcessor", "process error msg: <\$${e.message}>")
        when (e) {
            is ApiException -> {
                // Only two API codes are remapped. For example, 20012 is reported as 6003, but its
                // message is still looked up by 20012. Every other API code falls back to 5000 and
                // its message.
                val controlErrCode = when (e.code) {
                    20012 -> 6003
                    20022 -> 22206
                    else -> null
                }
                if (controlErrCode != null) {
                    dispatchControlErrorEvent(
                        carInfo.carId,
                        ErrorCodeManager.getInstance().getMessageByCode(e.code),
                        controlInstruction.instruction,
                        controlErrCode,
                        null
                    )
                } else {
                    dispatchControlErrorEvent(
                        carInfo.carId,
                        ErrorCodeManager.getInstance().getMessageByCode(5000),
                        controlInstruction.instruction,
                        5000,
                        null
                    )
                }
            }

            is ControlException -> {
                LogUtils2.logError("ControlProcessor", "process error code: <\$${e.code}>")
                // Dispatched on a new IO scope that is not tied to the caller, so this function
                // can return before the event is sent.
                CoroutineScope(Dispatchers.IO).launch {
                    dispatchControlErrorEvent(
                        carInfo.carId,
                        e.message.orEmpty(),
                        controlInstruction.instruction,
                        e.code,
                        null
                    )
                }
            }
            is HttpException, is AccountException -> {
                // The code comes from ErrorHandlingUtils, and the message is looked up by that
                // same code.
                val code = ErrorHandlingUtils.getErrorCode(e)
                dispatchControlErrorEvent(
                    carInfo.carId,
                    ErrorCodeManager.getInstance().getMessageByCode(code),
                    controlInstruction.instruction,
                    code,
                    null
                )
            }
            else -> {
                // Any other exception is reported with the generic code 5000.
                dispatchControlErrorEvent(
                    carInfo.carId,
                    ErrorCodeManager.getInstance().getMessageByCode(5000),
                    controlInstruction.instruction,
                    5000,
                    null
                )
            }
        }
    }
}
