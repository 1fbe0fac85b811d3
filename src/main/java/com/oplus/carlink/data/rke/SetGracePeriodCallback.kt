package com.oplus.carlink.data.rke

import com.oplus.carlink.domain.utils.LogUtils2
import org.solrafen.android.ccc.digitalkey.DigitalKeyCallback

/**
 * Logs each outcome, then hands it to callback on manager.executor; callback is only ever invoked
 * from there, not inside these overrides.
 */
class SetGracePeriodCallback(
    private val manager: DigitalKeyFrameworkManager,
    private val callback: ResultCallback<Void?>
) : DigitalKeyCallback<Void>() {

    override fun onResult(p0: Void?) {
        LogUtils2.logDebugLong("DigitalKeyFrameworkManager", "setUserAuthenticationGracePeriod.onResult($p0)")
        manager.executor.submit(Runnable { callback.onResult(p0) })
    }

    override fun onError(p0: Throwable?) {
        LogUtils2.logErrorWithThrowable("DigitalKeyFrameworkManager", "setUserAuthenticationGracePeriod" +
                ".onError($p0)", p0)
        manager.executor.submit(Runnable { callback.onError(p0) })
    }

}
