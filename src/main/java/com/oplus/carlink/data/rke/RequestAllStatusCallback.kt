/*
 * Receives the outcome of a status subscription change. A success is only logged, while an error
 * is logged and then handed, with the manager and the constant 3, to a MultiTaskRunnable run on
 * manager.executor.
 */
package com.oplus.carlink.data.rke

import com.heytap.msp.sdk.common.statics.MultiTaskRunnable
import com.oplus.carlink.domain.utils.LogUtils2
import org.solrafen.android.ccc.digitalkey.DigitalKeyCallback

class RequestAllStatusCallback(
    private val manager: DigitalKeyFrameworkManager
) : DigitalKeyCallback<Void>() {

    override fun onResult(result: Void?) {
        LogUtils2.logDebugLong("DigitalKeyFrameworkManager", "requestRkeAllStatus onResult $result")
    }

    override fun onError(error: Throwable?) {
        LogUtils2.logErrorWithThrowable("DigitalKeyFrameworkManager", "requestRkeAllStatus onError $error", error)
        manager.executor.submit(MultiTaskRunnable(3, error, manager))
    }

}
