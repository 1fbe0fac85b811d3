package com.oplus.carlink.data.control

import com.oplus.carlink.domain.utils.LogUtils2
import androidx.core.util.CommonUtils
import com.oplus.carlink.data.rke.ResultCallback
import com.oplus.carlink.domain.utils.logDebug
import control.RkeInstruction

class RkeResultCallback(
    private val rke: CarControlRke,
    private val rkeInstruction: RkeInstruction,
    private val taskId: String
) : ResultCallback<Void?> {

    override fun onError(error: Throwable?) {
        LogUtils2.logErrorWithTag("CarControlRkeImpl", "requestAction onError " + error?.message)
        // The error message is parsed as an integer code. A null error, a null message or a
        // non-numeric message produces no result message.
        error?.message?.toIntOrNull()?.let {
            val errorCode = CommonUtils.mapRkeErrorCode(it)
            rke.resultCallback?.invoke(
                rke.rkeMessageFactory.createControlFailedMessage(
                    errorCode,
                    taskId
                )
            )
        }
    }

    override fun onResult(result: Void?) {
        // Keyed by functionId as a string, the same form CarControlRke looks up. A later request
        // with the same functionId overwrites an unreported task id.
        rke.taskIdMap[rkeInstruction.functionId.toString()] = taskId
        logDebug("requestAction onResult,taskId=${taskId},functionId=${rkeInstruction.functionId},map=${rke.taskIdMap}")
    }
}
