package com.oplus.carlink.data.rke

import androidx.core.util.CommonUtils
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
        manager.executor.submit {
            // The message is the framework's error code; the mapped code goes to the pending caller.
            p0?.message?.toInt()?.let { manager.pendingCallback?.onError(Throwable(CommonUtils.mapRkeErrorCode(it).toString())) }
        }
    }

}
