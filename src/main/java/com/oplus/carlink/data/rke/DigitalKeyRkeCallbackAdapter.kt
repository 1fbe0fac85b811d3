/*
 * Turns remote keyless entry events from the digital key framework into tasks queued on the
 * manager's executor, so each event is handled by the executor rather than inline. Confirmation
 * and function status events carry the car id and payload into their tasks, while execution status
 * events carry only ids. Subscription status is only logged before default handling.
 */
package com.oplus.carlink.data.rke

import com.oplus.carlink.domain.utils.LogUtils2
import org.solrafen.android.ccc.digitalkey.DigitalKeyRkeCallback

internal class DigitalKeyRkeCallbackAdapter(
    private val manager: DigitalKeyFrameworkManager,
    private val executionCallback: RkeService.ExecutionCallback,
) : DigitalKeyRkeCallback() {
    override fun onEnduringConfirmation(
        digitalKeyId: String?,
        functionId: Int,
        accessType: Int,
        payload: ByteArray?,
    ) {
        super.onEnduringConfirmation(digitalKeyId, functionId, accessType, payload)
        // Default handling runs first. After that, the framework's functionId becomes the task's
        // requestId and accessType becomes its actionId.
        manager.executor.submit(
            ContinueRkeActionTask(
                requestId = functionId,
                actionId = accessType,
                manager = manager,
                carId = digitalKeyId,
                rkeData = payload,
            ),
        )
    }

    override fun onExecutionStatus(
        digitalKeyId: String?,
        executionId: Int,
        accessType: Int,
        functionId: Int,
    ) {
        // Arguments are regrouped by name: the framework's functionId becomes statusId and
        // executionId becomes functionId. The digital key id is not passed on.
        manager.executor.submit(
            ExecutionStatusTask(
                statusId = functionId,
                functionId = executionId,
                callback = executionCallback,
                actionId = accessType,
            ),
        )
    }

    override fun onFunctionStatus(
        digitalKeyId: String?,
        executionId: Int,
        functionId: Int,
        payload: ByteArray?,
    ) {
        // Uses the same renaming as execution status, and also passes the payload and the digital
        // key id as carId.
        manager.executor.submit(
            FunctionStatusTask(
                statusId = functionId,
                functionId = executionId,
                manager = manager,
                callback = executionCallback,
                rkeData = payload,
                carId = digitalKeyId,
            ),
        )
    }

    override fun onSubscriptionStatus(
        digitalKeyId: String?,
        subscriptionStatus: Int,
    ) {
        LogUtils2.logDebug("DigitalKeyFrameworkManager", "onSubscriptionStatus: $digitalKeyId,$subscriptionStatus")
        super.onSubscriptionStatus(digitalKeyId, subscriptionStatus)
    }
}
