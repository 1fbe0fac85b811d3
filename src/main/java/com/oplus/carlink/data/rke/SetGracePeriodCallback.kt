/*
 * Logs the framework's outcome of setting a grace period, then forwards the result or error
 * unchanged to callback, submitted to manager.executor so callback runs there.
 */
package com.oplus.carlink.data.rke

import com.oplus.carlink.domain.utils.LogUtils2
import org.solrafen.android.ccc.digitalkey.DigitalKeyCallback

class SetGracePeriodCallback(
    private val manager: DigitalKeyFrameworkManager,
    private val callback: ResultCallback<Void?>
) : DigitalKeyCallback<Void>() {

    override fun onResult(result: Void?) {
        LogUtils2.logDebugLong("DigitalKeyFrameworkManager", "setUserAuthenticationGracePeriod.onResult($result)")
        manager.executor.submit(Runnable { callback.onResult(result) })
    }

    override fun onError(error: Throwable?) {
        LogUtils2.logErrorWithThrowable("DigitalKeyFrameworkManager", "setUserAuthenticationGracePeriod" +
                ".onError($error)", error)
        // Errors are not code-mapped here, unlike in ErrorCodeTask, so callback sees the
        // framework's Throwable.
        manager.executor.submit(Runnable { callback.onError(error) })
    }

}
