/*
 * Turns a CarControlCallback into a coroutine resumption. Success resumes with Unit. An error
 * shows its message as a toast, is logged, and then resumes the caller with an ApiException
 * holding the code, message and extra info. A continuation resumes only once, so a second callback
 * throws IllegalStateException.
 */
package com.heytap.opluscarlink.carcontrol.alert

import app.CarStatusUtils
import com.oplus.carlink.controlsdk.CarControlCallback
import com.oplus.carlink.domain.exception.ApiException
import com.oplus.carlink.domain.utils.LogUtils2
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class CarControlContinuationCallback(private val continuation: Continuation<Unit>) :
    CarControlCallback<Void> {

    override fun onResult(result: Void?) {
        continuation.resume(Unit)
    }

    override fun onError(code: Int, errorMsg: String, additionalInfo: String) {
        CarStatusUtils.showToastWithContext(CalnoMexManager.context, errorMsg)
        LogUtils2.logDebugLong(
            "CalnoMexManager", "onError " + code
                    + " " + errorMsg + ", " + additionalInfo
        )
        continuation.resumeWithException(ApiException(code, errorMsg, additionalInfo))
    }
}
