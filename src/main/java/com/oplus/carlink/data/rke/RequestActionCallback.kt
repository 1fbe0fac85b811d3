/*
 * Relays the framework's outcome of an RKE action request to a ResultCallback. Each outcome is
 * logged, then the result or error is submitted unchanged to manager.executor, so callback runs on
 * that executor and not on the thread that invoked this object.
 */
package com.oplus.carlink.data.rke

import com.oplus.carlink.domain.utils.LogUtils2
import org.solrafen.android.ccc.digitalkey.DigitalKeyCallback

class RequestActionCallback(
    private val manager: DigitalKeyFrameworkManager,
    private val callback: ResultCallback<Void?>
) : DigitalKeyCallback<Void>() {

    override fun onResult(result: Void?) {
        LogUtils2.logDebugLong("DigitalKeyFrameworkManager", "requestRkeAction onResult:")
        manager.executor.submit(Runnable { callback.onResult(result) })
    }

    override fun onError(error: Throwable?) {
        LogUtils2.logErrorWithThrowable("DigitalKeyFrameworkManager", "requestRkeAction onError: ", error)
        manager.executor.submit(Runnable { callback.onError(error) })
    }

}
