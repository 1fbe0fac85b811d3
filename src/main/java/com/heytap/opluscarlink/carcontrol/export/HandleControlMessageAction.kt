/*
 * Turns one control reply into a result for its pending control task. run first tries a redirect
 * path for code 2: it parses the payload as a JSON string, looks up its error code in
 * ErrorCodeManager as a JumpErrorCode and, on a redirect action, opens JumpErrorCodeActivity and
 * reports code -2. Otherwise it branches on the payload's runtime type, either a ready ControlData
 * object or anything else such as a JSON string. In both branches codes 1 and 2 remove the task
 * from processor.pendingInstructions, call showControlMessageToast, dispatch the result and call
 * cancelAndJoinControlJob, in that order. Codes 3, 6 and 8 are handled only in the second branch,
 * by app message handling or error dispatch.
 */
package com.heytap.opluscarlink.carcontrol.export

import app.CarStatusUtils
import com.google.gson.Gson
import com.heytap.opluscarlink.carcontrol.view.JumpErrorCodeActivity
import com.oplus.carlink.data.errorcode.ErrorCodeManager
import com.oplus.carlink.domain.entity.common.JumpActionType
import com.oplus.carlink.domain.entity.common.JumpErrorCode
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CommandSource
import com.oplus.carlink.domain.entity.control.ControlInstruction
import com.oplus.carlink.domain.entity.control.ControlMessage
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val TAG = "ControlProcessor"

/**
 * 处理控制消息的事件
 * */
internal class HandleControlMessageAction(
    private val processor: ControlProcessor,
    private val message: ControlMessage,
    private val carInfo: CarInfo,
    private val source: CommandSource,
    private val instruction: ControlInstruction,
    private val isShowToast: Boolean,
    private val device: String
) {
    /**
     * Returns early once the redirect block yields true; otherwise the runtime type of
     * message.data picks one of the two branches below.
     */
    suspend fun run() {
        // 尝试处理需要跳转的错误码。
        if (message.code == 2
            && message.data != null
            && runCatching {
                // message.data is cast to String here; a ControlData object or any other type
                // throws, and runCatching turns that into a logged failure with a null result, so
                // the message falls through.
                val errorData = Gson().fromJson<ControlMessage.ControlData>(
                    message.data as String,
                    ControlMessage.ControlData::class.java
                )
                // The text found for errorData.code is parsed as JumpErrorCode JSON below; if it
                // can't be parsed, the parse or the field access throws and the block fails.
                val jumpErrorInfoStr =
                    ErrorCodeManager.getInstance().getMessageByCode(errorData.code)
                LogUtils2.logDebugLong(
                    TAG,
                    "process processDeeplinkErrorCode: $message"
                )
                val jumpErrorCode =
                    Gson().fromJson(jumpErrorInfoStr, JumpErrorCode::class.java)
                // Only a REDIRECT action returns true; any other action returns false and the same
                // code-2 string message goes on to the normal handling below.
                if (jumpErrorCode.actionType == JumpActionType.REDIRECT.type) {
                    JumpErrorCodeActivity.ErrorCodeLauncher.launch(
                        jumpErrorCode,
                        carInfo.carId
                    )
                    // Removing the task first lets only one reply per taskId be reported; if it
                    // was already removed, nothing is dispatched or cancelled, yet the block still
                    // returns true.
                    processor.pendingInstructions.remove(errorData.taskId)?.let {
                        // Unlike the normal 1/2 path, code and targetMethod are both fixed at -2
                        // and the JumpErrorCode is passed along.
                        processor.dispatchControlResult(
                            carId = carInfo.carId,
                            code = -2,
                            targetMethod = -2,
                            it,
                            errorData.taskId,
                            errorData.message.orEmpty(),
                            errorData.controlType,
                            jumpErrorCode
                        )
                        // Runs after the dispatch, for the same car and the instruction of the
                        // removed pending entry.
                        processor.cancelAndJoinControlJob(
                            carId = carInfo.carId,
                            inst = it.instruction
                        )
                    }
                    true
                } else {
                    false
                }
            }.onFailure {
                LogUtils2.logErrorWithThrowable(
                    TAG,
                    "processDeeplinkErrorCode error",
                    it
                )
            }.getOrNull() == true) {
            // Reached only on a true result; false and a failure's null both differ from true and
            // fall through.
            LogUtils2.logDebugLong(
                TAG,
                "processDeeplinkErrorCode success."
            )
            return
        }
        // A ControlData object is handled here; any other payload, including a JSON string or
        // null, goes to the else branch.
        if (message.data is ControlMessage.ControlData) {
            LogUtils2.logDebugLong(
                TAG,
                "ControlMessage.ControlData = $message"
            )
            try {
                LogUtils2.logDebugLong(
                    TAG,
                    "process cloud control message. $message"
                )
                // Code 0 is only logged; codes other than 0, 1 and 2 have no case here and are
                // dropped after the logs above.
                when (val commandStatus = message.code) {
                    0 -> {
                        LogUtils2.logWarning(TAG, "ignore executing status")
                    }

                    1, 2 -> {
                        if (message.data is ControlMessage.ControlData) {
                            val controlData = (message.data as ControlMessage.ControlData)
                            // 查找远控的指令
                            processor.pendingInstructions.remove(controlData.taskId)?.let {
                                // Takes the first carInfo entry whose instruction equals the
                                // pending task's; if none matches it is null and is still passed
                                // to the toast.
                                val instruction = carInfo.instructionList
                                    .filter { item ->
                                        it.instruction == item.instruction
                                    }.firstOrNull()
                                // The toast gets the matched carInfo entry, this action's own
                                // ControlInstruction and the raw status 1 or 2.
                                showControlMessageToast(
                                    source = source,
                                    instruction = instruction,
                                    code = commandStatus,
                                    data = controlData,
                                    isShowToast = isShowToast,
                                    controlInstruction = this.instruction
                                )

                                // code is the payload's own code and targetMethod the message
                                // status, e.g. status 2 with payload code 500 dispatches code 500
                                // and targetMethod 2.
                                processor.dispatchControlResult(
                                    carId = carInfo.carId,
                                    code = controlData.code,
                                    targetMethod = message.code,
                                    it,
                                    controlData.taskId,
                                    controlData.message.orEmpty(),
                                    controlData.controlType
                                )
                                processor.cancelAndJoinControlJob(
                                    carId = carInfo.carId,
                                    inst = it.instruction
                                )
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // If the toast, dispatch or cancel throws, the exception is only logged at debug
                // level, and the task stays removed from pendingInstructions.
                LogUtils2.logDebugWithTag(
                    TAG,
                    "error for process control data: ${e.message}"
                )
            }
        } else {
            try {
                LogUtils2.logDebugLong(
                    TAG,
                    "process control message. $message"
                )
                when (val commandStatus = message.code) {
                    // Code 3 runs processAppControlMessage in a new IO scope not tied to
                    // processor.coroutineScope, so run doesn't wait for it and the catch below
                    // doesn't see its failures.
                    3 -> {
                        CoroutineScope(Dispatchers.IO).launch {
                            processAppControlMessage(device, message, carInfo, source)
                        }
                    }

                    0 -> {
                        LogUtils2.logWarning(TAG, "ignore executing status")
                    }

                    1, 2 -> {
                        if (message.data == null) {
                            LogUtils2.logError(TAG, "message data is null")
                        } else {
                            try {
                                // Here message.data must be a JSON string; a failed cast or parse
                                // is logged by the inner catch and no task is removed.
                                val controlData = Gson().fromJson<ControlMessage.ControlData>(
                                    message.data as String,
                                    ControlMessage.ControlData::class.java
                                )
                                // remove gives null for an unknown or already handled taskId, and
                                // then only the log below runs.
                                val task = processor.pendingInstructions.remove(controlData.taskId)
                                LogUtils2.logDebugLong(
                                    TAG,
                                    "processAppControlMessage: $task"
                                )
                                // APP 控制回复
                                task?.let {
                                    val instruction = carInfo.instructionList
                                        .filter { item ->
                                            it.instruction == item.instruction
                                        }.firstOrNull()
                                    showControlMessageToast(
                                        source = source,
                                        instruction = instruction,
                                        code = commandStatus,
                                        data = controlData,
                                        isShowToast = isShowToast,
                                        controlInstruction = this.instruction
                                    )
                                    processor.dispatchControlResult(
                                        carId = carInfo.carId,
                                        code = controlData.code,
                                        targetMethod = message.code,
                                        it,
                                        controlData.taskId,
                                        controlData.message.orEmpty(),
                                        controlData.controlType
                                    )
                                    processor.cancelAndJoinControlJob(
                                        carId = carInfo.carId,
                                        inst = it.instruction
                                    )
                                }
                            } catch (e: Exception) {
                                LogUtils2.logError(
                                    TAG,
                                    "Error for process app control data: ${e.message}"
                                )
                            }
                        }
                    }

                    // Code 6 expects the error code as a Double, e.g. 42.0 becomes 42; any other
                    // payload falls back to 1000, and the same value is used for the message
                    // lookup and the code.
                    6 -> {
                        processor.dispatchControlErrorEvent(
                            carInfo.carId,
                            msg = ErrorCodeManager.getInstance().getMessageByCode(
                                (message.data as? Double)?.toInt() ?: 1000
                            ),
                            null,
                            code = (message.data as? Double)?.toInt() ?: 1000,
                            null
                        )
                    }

                    // Code 8 reads message.data as an Int rather than a Double, with the same 1000
                    // fallback for both the code and the message lookup.
                    8 -> {
                        processor.dispatchGlobalControlError(
                            code = (message.data as? Int) ?: 1000,
                            carId = carInfo.carId,
                            (message.data as? Int).let {
                                ErrorCodeManager.getInstance()
                                    .getMessageByCode(it ?: 1000)
                            })
                    }
                }
            } catch (e: Exception) {
                // Failures in these branches are logged and not rethrown, so run returns normally.
                LogUtils2.logError(TAG, "process control message error: $e")
            }
        }
    }
}
