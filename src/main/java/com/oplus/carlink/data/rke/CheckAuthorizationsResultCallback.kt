/*
 * Passes the outcome of an authorization check to a ResultCallback. Both errors and results are
 * logged when they arrive. Delivery is then queued on the manager's executor rather than calling
 * the ResultCallback directly.
 */
package com.oplus.carlink.data.rke

import com.oplus.carlink.domain.utils.LogUtils2
import org.solrafen.android.ccc.digitalkey.DigitalKeyCallback

internal class CheckAuthorizationsResultCallback(
    private val manager: DigitalKeyFrameworkManager,
    private val resultCallback: ResultCallback<Int?>,
) : DigitalKeyCallback<Int>() {
    override fun onError(throwable: Throwable?) {
        LogUtils2.logErrorWithThrowable(
            "DigitalKeyFrameworkManager",
            "checkAuthorizations onError $throwable",
            throwable,
        )
        manager.executor.submit {
            resultCallback.onError(throwable)
        }
    }

    override fun onResult(result: Int?) {
        // A null result passes through unchanged to the ResultCallback.
        val res = result as Int?
        LogUtils2.logDebug("DigitalKeyFrameworkManager", "checkAuthorizations onResult:$res")
        manager.executor.submit {
            resultCallback.onResult(res)
        }
    }
}
