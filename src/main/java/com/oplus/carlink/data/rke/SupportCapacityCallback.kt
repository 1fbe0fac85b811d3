/*
 * Delivers a support capacity query's outcome to a ResultCallback on the manager's executor.
 * Errors are logged with their message, and results are narrowed from any Number to Int and
 * logged.
 */
package com.oplus.carlink.data.rke

import com.oplus.carlink.domain.utils.LogUtils2
import org.solrafen.android.ccc.digitalkey.DigitalKeyCallback

class SupportCapacityCallback(
    private val manager: DigitalKeyFrameworkManager,
    private val callback: ResultCallback<Int?>,
) : DigitalKeyCallback<Int>() {
    override fun onError(throwable: Throwable?) {
        LogUtils2.logErrorWithThrowable(
            "DigitalKeyFrameworkManager",
            "getSupportCapacity onError =${throwable?.message}",
            throwable,
        )
        manager.executor.submit {
            callback.onError(throwable)
        }
    }

    override fun onResult(result: Int?) {
        // A null result makes this cast throw before anything is queued.
        val isSupport = (result as Number).toInt()
        LogUtils2.logDebug("DigitalKeyFrameworkManager", "getSupportCapacity onResult =$isSupport")
        manager.executor.submit {
            callback.onResult(isSupport)
        }
    }
}
