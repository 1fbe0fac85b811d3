/*
 * Forwards the outcome of the framework's permission request to callback, on manager.executor.
 */
package com.oplus.carlink.data.rke

import com.oplus.carlink.domain.utils.LogUtils2
import org.solrafen.android.ccc.digitalkey.DigitalKeyCallback

class RequestPermissionsCallback(
    private val manager: DigitalKeyFrameworkManager,
    private val callback: ResultCallback<Void?>
) :  DigitalKeyCallback<Void>() {

    override fun onResult(result: Void?) {
        manager.executor.submit(Runnable { callback.onResult(result) })
    }

    override fun onError(error: Throwable?) {
        LogUtils2.logErrorWithThrowable("DigitalKeyFrameworkManager", "requestPermissions onError =${error?.message}", error)
        // ErrorDispatchTask passes error through unchanged, so callback sees the framework's own
        // Throwable, with no code mapping.
        manager.executor.submit(ErrorDispatchTask(1, callback, error))
    }
}
