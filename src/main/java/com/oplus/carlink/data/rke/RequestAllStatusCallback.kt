package com.oplus.carlink.data.rke

import com.heytap.msp.sdk.common.statics.MultiTaskRunnable
import com.oplus.carlink.domain.utils.LogUtils2
import org.solrafen.android.ccc.digitalkey.DigitalKeyCallback

class RequestAllStatusCallback(
    private val manager: DigitalKeyFrameworkManager
) : DigitalKeyCallback<Void>() {

    /**
     * Success is only logged; no caller callback is held here, so only errors are forwarded,
     * through a task built from the error and manager.
     */
    override fun onResult(p0: Void?) {
        LogUtils2.logDebugLong("DigitalKeyFrameworkManager", "requestRkeAllStatus onResult $p0")
    }

    override fun onError(p0: Throwable?) {
        LogUtils2.logErrorWithThrowable("DigitalKeyFrameworkManager", "requestRkeAllStatus onError $p0", p0)
        manager.executor.submit(MultiTaskRunnable(3, p0, manager))
    }

}
