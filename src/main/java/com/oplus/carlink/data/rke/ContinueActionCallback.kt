/*
 * Receives the outcome of a continued RKE action from the digital key framework and only logs it,
 * tagged with actionId; neither the result nor the error is passed on to anything else.
 */
package com.oplus.carlink.data.rke

import com.oplus.carlink.domain.utils.LogUtils2
import org.solrafen.android.ccc.digitalkey.DigitalKeyCallback

class ContinueActionCallback(
    private val actionId: Int
) : DigitalKeyCallback<Void>() {

    override fun onResult(result: Void?) {
        LogUtils2.logDebugLong("DigitalKeyFrameworkManager", "continueRkeAction,onResult: $actionId")
    }

    override fun onError(error: Throwable?) {
        LogUtils2.logErrorWithThrowable("DigitalKeyFrameworkManager", "continueRkeAction,onError: $error", error)
    }

}
