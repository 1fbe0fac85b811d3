/*
 * Delivers a grace period query's outcome to a ResultCallback on the manager's executor. Errors
 * are logged first, and results are narrowed from any Number to Int before being queued.
 */
package com.oplus.carlink.data.rke

import com.oplus.carlink.domain.utils.LogUtils2
import org.solrafen.android.ccc.digitalkey.DigitalKeyCallback

class GracePeriodCallback(
    private val manager: DigitalKeyFrameworkManager,
    private val callback: ResultCallback<Int?>,
) : DigitalKeyCallback<Int>() {
    override fun onError(throwable: Throwable?) {
        LogUtils2.logErrorWithThrowable(
            "DigitalKeyFrameworkManager",
            "checkUserAuthenticationGracePeriod onError =${throwable?.message}",
            throwable,
        )
        manager.executor.submit {
            callback.onError(throwable)
        }
    }

    override fun onResult(result: Int?) {
        // Requires a non-null result: the cast runs before submit, so a null one throws here and
        // nothing is queued.
        val gracePeriod = (result as Number).toInt()
        manager.executor.submit {
            callback.onResult(gracePeriod)
        }
    }
}
