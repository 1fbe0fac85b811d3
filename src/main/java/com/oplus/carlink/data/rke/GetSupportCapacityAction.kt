/*
 * An action that asks the manager's digital key client for one key's support capacity and reports
 * the answer to a ResultCallback through SupportCapacityCallback.
 */
package com.oplus.carlink.data.rke

import android.text.TextUtils
import android.util.Log
import com.oplus.carlink.domain.utils.LogUtils2
import org.solrafen.android.ccc.digitalkey.DigitalKeyCallback

internal class GetSupportCapacityAction(
    private val manager: DigitalKeyFrameworkManager,
    private val digitalKeyId: String,
    private val callback: ResultCallback<Int?>
) : () -> Unit {
    override fun invoke() {
        LogUtils2.logInfo("DigitalKeyFrameworkManager", "getSupportCapacity mDkfSdk :" + manager.digitalKeyFramework)
        val client = manager.digitalKeyFramework
        // With no client, nothing is enqueued and the callback is never invoked.
        if (client != null) {
            val cb: DigitalKeyCallback<Int> =
                SupportCapacityCallback(manager, callback)
            Log.d("DigitalKeyFramework", "getSupportCapacity")
            // An empty or null id is rejected locally by handing error 30019 to the same callback,
            // without any remote call.
            if (TextUtils.isEmpty(digitalKeyId)) {
                cb.onRemoteError(30019)
            } else {
                // cb is used both inside the queued call and as its second argument.
                client.enqueueRemoteCall({ framework -> framework.getSupportCapacity(digitalKeyId, cb) }, cb)
            }
        }
    }

}
