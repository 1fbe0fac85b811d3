package com.oplus.carlink.data.rke

import com.oplus.carlink.domain.utils.LogUtils2
import org.solrafen.android.ccc.digitalkey.DigitalKeyCallback

class RequestPermissionsCallback(
    private val manager: DigitalKeyFrameworkManager,
    private val callback: ResultCallback<Void?>
) :  DigitalKeyCallback<Void>() {

    override fun onResult(p0: Void?) {
        manager.executor.submit(Runnable { callback.onResult(p0) })
    }

    /**
     * Errors go through ErrorDispatchTask with type 1, which forwards the throwable unchanged;
     * results are likewise posted on manager.executor.
     */
    override fun onError(p0: Throwable?) {
        LogUtils2.logErrorWithThrowable("DigitalKeyFrameworkManager", "requestPermissions onError =${p0?.message}", p0)
        manager.executor.submit(ErrorDispatchTask(1, callback, p0))
    }
}
