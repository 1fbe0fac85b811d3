/*
 * DigitalKeyCallback for stopping an RKE action that only logs: failures with their throwable, and
 * success with the actionId it was built for.
 */
package com.oplus.carlink.data.rke

import com.oplus.carlink.domain.utils.LogUtils2
import org.solrafen.android.ccc.digitalkey.DigitalKeyCallback

class StopRkeActionCallback(private val actionId: Int) : DigitalKeyCallback<Void>() {
    override fun onError(th: Throwable) {
        LogUtils2.logErrorWithThrowable("DigitalKeyFrameworkManager", "stopRkeAction,onError: " + th, th)
    }

    override fun onResult(r: Void?) {
        LogUtils2.logDebugLong("DigitalKeyFrameworkManager", "stopRkeAction,onResult: $actionId")
    }
}
