/*
 * Handles the outcome of connectVehicle for one RKE request. On success it runs that request's
 * control operation on the IO dispatcher, and on error it reports a failure message tagged with
 * the task id.
 */
package com.oplus.carlink.data.control

import com.oplus.carlink.data.rke.ResultCallback
import com.oplus.carlink.domain.utils.LogUtils2
import control.RkeInstruction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val TAG = "CarControlRkeImpl"

class RkeControlCallback(
    private val carControl: CarControlRke,
    private val request: RkeInstruction,
    private val taskId: String
) :
    ResultCallback<Void?> {

    override fun onError(e: Throwable?) {

        LogUtils2.logErrorWithTag(TAG, "connectVehicle onError ," + e)
        LogUtils2.logErrorWithTag(TAG, "doConnectVehicleError onError " + e?.message)
        // The error message carries the numeric error code
        val errorCode = e?.message?.toIntOrNull()
        // A null or non-integer message, such as "timeout", is only logged and sends nothing,
        // while "-3" reports code -3.
        if (errorCode != null) {
            carControl.resultCallback?.invoke(
                carControl.rkeMessageFactory.createControlFailedMessage(errorCode, taskId)
            )
        }
    }

    override fun onResult(result: Void?) {
        // A new scope is created per result, so the launched work is tied to no caller's
        // lifecycle.
        CoroutineScope(Dispatchers.IO).launch {
            carControl.onControlRequest(request, taskId)
        }
    }

}
