/*
 * Runnable that remaps a function status like ExecutionStatusTask for functionId 2. It then
 * reports the status directly when the manager has no pending callback. Otherwise it queues the
 * status as an RkeInstruction in manager.callbacks under callbackLock and restarts a 200 ms
 * delayed handler message.
 */
package com.oplus.carlink.data.rke

import androidx.core.util.CommonUtils
import com.oplus.carlink.domain.utils.LogUtils2
import control.RkeInstruction

class FunctionStatusTask(
    private var statusId: Int,
    private val functionId: Int,
    private val manager: DigitalKeyFrameworkManager,
    private val callback: RkeService.ExecutionCallback,
    rkeData: ByteArray?,
    private val carId: String?
) : Runnable {
    override fun run() {
        var statusId2 = statusId
        LogUtils2.logDebugLong("DigitalKeyFrameworkManager", "onFunctionStatus,functionId: $functionId ,statusId:$statusId2")
        if (functionId == 2) {
            statusId2 = if (statusId2 != 0) {
                if (statusId2 != 1) {
                    if (statusId2 != 2) {
                        if (statusId2 == 3) {
                            0
                        } else if (statusId2 != 4) {
                            statusId2
                        } else {
                            1
                        }
                    } else {
                        0
                    }
                } else {
                    1
                }
            } else {
                0
            }
        }
        LogUtils2.logDebugLong("DigitalKeyFrameworkManager", "onFunctionStatus-2,functionId: $functionId ,statusId:$statusId2")
        // Cancels any pending message 1. Because it is re-posted only at the end, a burst of
        // statuses within 200 ms yields one message after the last.
        manager.handler.removeMessages(1)
        val mCallback = manager.pendingCallback
        if (mCallback == null) {
            LogUtils2.logDebugLong("DigitalKeyFrameworkManager", "onFunctionStatus mCallback == null")
            callback.onFunctionStatus(functionId, statusId2)
            return
        }
        val mapFunctionStatusErrorCode = CommonUtils.mapFunctionStatusErrorCode(statusId2)
        // A non-zero mapped code is only logged: nothing is queued and the removed message is not
        // re-posted.
        if (mapFunctionStatusErrorCode != 0) {
            LogUtils2.logErrorWithTag("DigitalKeyFrameworkManager", "onFunctionStatus onError:$mapFunctionStatusErrorCode")
            return
        }
        val instruction = RkeInstruction(digitalKeyId = carId!!, functionId = functionId, statusId = statusId2)
        synchronized(manager.callbackLock) {
            // Dropping any instruction with the same carId and functionId keeps only the newest
            // status per pair.
            manager.callbacks.removeIf(
                PredicateWrapper(RkeCallbackFilter(carId, functionId))
            )
            manager.callbacks.add(instruction)
        }

        manager.handler.sendEmptyMessageDelayed(1, 200L)
    }
}
