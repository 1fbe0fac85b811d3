/*
 * Runnable that forwards an execution status to the callback with its functionId and actionId,
 * after remapping statuses for functionId 2.
 */
package com.oplus.carlink.data.rke

import com.oplus.carlink.domain.utils.LogUtils2

class ExecutionStatusTask(
    private var statusId: Int,
    private val functionId: Int,
    private val callback: RkeService.ExecutionCallback,
    private val actionId: Int
) :
    Runnable {
    override fun run() {
        var statusId2 = statusId

        // For functionId 2 only, 2 and 3 become 0, 4 becomes 1, and other values pass unchanged.
        if (functionId == 2) {
            statusId2 = when (statusId2) {
                0 -> 0
                1 -> 1
                2 -> 0
                3 -> 0
                4 -> 1
                else -> statusId2
            }
        }
        callback.onExecutionStatus(functionId, actionId, statusId2)

        LogUtils2.logDebugLong("DigitalKeyFrameworkManager", "onExecutionStatus,functionId: $functionId ,actionId:$actionId,statusId:$statusId2")
    }
}
