/*
 * Suspends for the task's timeout, then cancels the instruction's job and dispatches error 1023
 * with its message text. If the wait is cancelled first, await throws, and neither the cancel nor
 * the dispatch happens.
 */
package com.heytap.opluscarlink.carcontrol.export

import com.oplus.carlink.data.errorcode.ErrorCodeManager
import com.oplus.carlink.domain.entity.control.ControlTask
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay

// 功能：按任务的超时时间计时，超时后调用cancelJob并分发超时错误事件（错误码1023）。
internal suspend fun CoroutineScope.startControlInstructionTimeoutJob(
    task: ControlTask,
    processor: ControlProcessor,
    carId: String,
    instruction: String,
) {
    LogUtils2.logDebugLong(
        "ControlProcessor",
        "start timer record task executing ${task.timeoutSeconds}"
    )
    val deffer = async {
        // Seconds are converted to milliseconds, so a timeoutSeconds of 30 waits 30000 ms.
        delay(task.timeoutSeconds * 1000L)
    }
    deffer.await()
    LogUtils2.logInfo("ControlProcessor", "Job timeout.")
    processor.cancelJob(carId, instruction)
    processor.dispatchControlErrorEvent(
        carId,
        ErrorCodeManager.getInstance().getMessageByCode(1023),
        instruction, 1023, null
    )
}
