/*
 * Implements ControlService on top of a control SDK. Every car-facing call first checks
 * appChecker.checkCarAppIsInstalled(companyId); if the check fails, it throws ControlException
 * with code 6001 and the message ErrorCodeManager gives for that code. Requests are written with
 * the repository's Gson as an Inquiry or Result, sent through controlSdk.repository.remoteCall,
 * and the returned object is read for a task id and a timeout. Message listeners are stored on
 * controlSdk.callbackImpl: setMessageListener sets the primary one and listenToCar the secondary
 * one, and each call replaces the earlier listener.
 */
package com.oplus.carlink.data.control

import app.carinfo.ControlService
import com.oplus.carlink.data.companyinfo.CarAppChecker
import com.oplus.carlink.data.controlsdk.ControlSdkRepository
import com.oplus.carlink.data.errorcode.ErrorCodeManager
import com.oplus.carlink.domain.entity.control.ActiveTask
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.entity.control.ControlInstruction
import com.oplus.carlink.domain.entity.control.ControlMessage
import com.oplus.carlink.domain.entity.control.ControlTask
import com.oplus.carlink.domain.entity.control.Inquiry
import com.oplus.carlink.domain.entity.control.InquiryType
import com.oplus.carlink.domain.entity.control.Result
import com.oplus.carlink.domain.entity.control.ResultType
import com.oplus.carlink.domain.exception.ControlException
import com.oplus.carlink.domain.utils.logDebugLong
import com.oplus.carlink.domain.utils.logErrorWithTag
import com.oplus.carlink.domain.utils.logInfo
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Description: car control service that checks the company's car app and then
 * forwards the requests to the control SDK.
 */
class AppControl(
    val controlSdk: CarControlSdk,
    val appChecker: CarAppChecker,
    val companyId: String,
) : ControlService {
    /**
     * Activate the given cars, return the activation task
     */
    override suspend fun startControl(
        carIds: ArrayList<*>,
        callback: (List<CarStatus>) -> Unit
    ): ActiveTask? {
        if (appChecker.checkCarAppIsInstalled(companyId)) {
            // Activation runs in GlobalScope and is not awaited, so it runs alongside the inquiry
            // below and is not cancelled with the caller's scope; the callback gets whatever car
            // statuses activateCar reports.
            GlobalScope.launch {
                controlSdk.activateCar(callback)
            }
            // carIds is serialized twice: first to a JSON string, which is then a field of the
            // Inquiry that is serialized again.
            return controlSdk.repository.remoteCall(
                ControlSdkRepository.CallbackType.INQUIRE_SYNC,
                controlSdk.repository.gson.toJson(
                    Inquiry(
                        InquiryType.ACTIVE_CAR,
                        "activate car",
                        controlSdk.repository.gson.toJson(carIds)
                    )
                )
            )?.let {
                // Only keyTaskTimeout is read here; an activation task has no task id.
                val timeout = it.getLong("keyTaskTimeout")
                logDebugLong("ControlSdkRepositoryImpl", "control task timeout: $timeout")
                ActiveTask(timeout)
            } ?: run {
                logErrorWithTag("ControlSdkRepositoryImpl", "activate task result null!")
                null
            }
        } else {
            throw ControlException(
                6001,
                ErrorCodeManager.getInstance().getMessageByCode(6001),
                companyId
            )
        }
    }

    /**
     * Set the callback that receives the control result messages
     */
    override fun setMessageListener(callback: (ControlMessage) -> Unit) {
        // The wrapper lambda replaces any earlier primary listener, so only the last callback
        // passed in receives messages.
        controlSdk.callbackImpl.apply {
            primaryMessageListener = { callback(it) }
        }
    }

    /**
     * Send a control instruction to the car, return the control task [ControlTask]
     *
     * "OPEN" and "CLOSE" instruction values are converted to the status 1 and 0
     */
    override suspend fun sendInstruction(
        instruction: ControlInstruction,
        channel: Channel<ControlTask>?
    ): ControlTask? {
        if (appChecker.checkCarAppIsInstalled(companyId)) {
            // This changes the caller's instruction before it is serialized. For example, a value
            // of "OPEN" sets status 1, and the JSON sent below then carries status 1. Any other
            // value leaves the current status as it is.
            when (instruction.getInstructionValue()) {
                "OPEN" -> instruction.status = 1
                "CLOSE" -> instruction.status = 0
                else -> logInfo("ControlSdkRepositoryImpl", "No need to convert specific values")
            }
            // The channel is passed straight to remoteCall; this method does not read it itself.
            return controlSdk.repository.remoteCall(
                ControlSdkRepository.CallbackType.INQUIRE_SYNC,
                controlSdk.repository.gson.toJson(
                    Inquiry(
                        InquiryType.INQUIRY_CAR_INSTRUCTION,
                        "inquire car instruction",
                        controlSdk.repository.gson.toJson(instruction)
                    )
                ),
                channel = channel
            )?.let {
                // The reply must hold both keyTaskId and keyTaskTimeout to build the ControlTask.
                val taskId = it.getString("keyTaskId")
                val timeout = it.getLong("keyTaskTimeout")
                logDebugLong("ControlSdkRepositoryImpl", "control task id: $taskId, timeout: $timeout")
                ControlTask(taskId, timeout)
            } ?: run {
                logErrorWithTag("ControlSdkRepositoryImpl", "control task result null!")
                null
            }
        } else {
            throw ControlException(
                6001,
                ErrorCodeManager.getInstance().getMessageByCode(6001),
                companyId
            )
        }
    }

    /**
     * Pass the control state to the control SDK
     */
    override fun setControlState(state: Int) {
        // The state is only forwarded to clearCallbacks; this class keeps no state of its own.
        controlSdk.clearCallbacks(state)
    }

    /**
     * Send the verification result to the control SDK, the callback receives the verify messages
     */
    override suspend fun listenToCar(data: String, callback: (ControlMessage) -> Unit) {
        if (appChecker.checkCarAppIsInstalled(companyId)) {
            // The secondary listener is set before the result is sent, so replies to this call can
            // already reach it.
            controlSdk.callbackImpl.secondaryMessageListener = { callback(it) }
            // The verification data is sent as a Result with code 1, type VERIFY and an empty
            // string field, with data as the last field.
            val txt = controlSdk.repository.gson.toJson(
                Result(
                    1,
                    ResultType.VERIFY,
                    "",
                    data
                )
            )
            // The reply from remoteCall is not used; any answer comes back through the secondary
            // listener.
            controlSdk.repository.remoteCall(ControlSdkRepository.CallbackType.RESULT, txt)
        } else {
            throw ControlException(
                6001,
                ErrorCodeManager.getInstance().getMessageByCode(6001),
                companyId
            )
        }
    }
}
