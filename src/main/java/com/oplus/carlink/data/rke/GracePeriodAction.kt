/*
 * Runs a user authentication grace period query against the manager's framework. It reports
 * through GracePeriodCallback, so the ResultCallback is invoked on the manager's executor.
 */
package com.oplus.carlink.data.rke

import android.text.TextUtils
import android.util.Log
import org.solrafen.android.ccc.digitalkey.DigitalKeyCallback
import org.solrafen.android.ccc.digitalkey.GracePeriodCall

internal class GracePeriodAction(
    private val manager: DigitalKeyFrameworkManager,
    private val digitalKeyId: String?,
    private val callback: ResultCallback<Int?>,
) : Function0<Unit> {
    override fun invoke() {
        val digitalKeyFramework = manager.digitalKeyFramework
        // Without a framework, nothing happens and the ResultCallback is not called.
        if (digitalKeyFramework != null) {
            val gracePeriodCallback: DigitalKeyCallback<Int> = GracePeriodCallback(manager, callback)
            Log.d("DigitalKeyFramework", "checkUserAuthenticationGracePeriod")
            // An empty key id is reported as an error without a remote call.
            if (TextUtils.isEmpty(digitalKeyId)) {
                gracePeriodCallback.onRemoteError(30019)
            } else {
                // The call object and the queue both receive the same callback instance.
                digitalKeyFramework.enqueueRemoteCall(
                    GracePeriodCall(digitalKeyId, gracePeriodCallback, 0),
                    gracePeriodCallback,
                )
            }
        }
    }
}
