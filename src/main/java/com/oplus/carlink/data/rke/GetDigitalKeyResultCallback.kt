/*
 * Passes a digital key lookup outcome to a ResultCallback. Errors and results are logged, then
 * delivery is queued on the manager's executor. A received DigitalKeyData is wrapped in a
 * DigitalKeyBean before it is delivered.
 */
package com.oplus.carlink.data.rke

import com.oplus.carlink.domain.utils.LogUtils2
import org.solrafen.android.ccc.digitalkey.DigitalKeyCallback
import org.solrafen.android.ccc.digitalkey.DigitalKeyData

internal class GetDigitalKeyResultCallback(
    private val manager: DigitalKeyFrameworkManager,
    private val callback: ResultCallback<DigitalKeyBean?>,
) : DigitalKeyCallback<DigitalKeyData>() {
    override fun onError(throwable: Throwable?) {
        LogUtils2.logErrorWithThrowable(
            "DigitalKeyFrameworkManager",
            "getDigitalKey onError =${throwable?.message}",
            throwable,
        )
        manager.executor.submit {
            callback.onError(throwable)
        }
    }

    override fun onResult(result: DigitalKeyData?) {
        val digitalKeyData = result as DigitalKeyData?
        LogUtils2.logDebug(
            "DigitalKeyFrameworkManager",
            "getDigitalKey onResult =${digitalKeyData?.vehicleBrandId},src=${digitalKeyData?.keyCardArtUrl}",
        )
        manager.executor.submit {
            // A null result reaches the ResultCallback as null rather than as a bean.
            callback.onResult(digitalKeyData?.let { DigitalKeyBean(it) })
        }
    }
}
