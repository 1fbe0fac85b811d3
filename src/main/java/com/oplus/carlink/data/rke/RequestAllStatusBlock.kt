/*
 * Function object that asks the framework to change the RKE status subscription for one key to the
 * given includeIds. callback is not handed to the remote call; it is stored in
 * manager.pendingCallback, where other manager code can reach it.
 */
package com.oplus.carlink.data.rke

import android.text.TextUtils
import android.util.Log
import control.RkeInstruction
import org.solrafen.android.ccc.digitalkey.ChangeRkeStatusCall

class RequestAllStatusBlock(
    private val manager: DigitalKeyFrameworkManager,
    private val callback: ResultCallback<List<RkeInstruction>>,
    private val digitalKeyId: String,
    private val includeIds: IntArray?
) : () -> Unit {

    override fun invoke() {
        // This is set first, so it replaces any earlier pending callback even when the framework
        // is null and no call is made.
        manager.pendingCallback = callback
        val requestAllStatusCallback = RequestAllStatusCallback(manager)
        manager.digitalKeyFramework?.let {
            Log.d("DigitalKeyFramework", "changeRkeStatusSubscription")
            // A null includeIds fails in the same way as an empty key, reporting 30019; an empty
            // IntArray is passed ahead of includeIds.
            if (!TextUtils.isEmpty(digitalKeyId) && includeIds != null) {
                it.enqueueRemoteCall(
                    ChangeRkeStatusCall(
                        digitalKeyId,
                        IntArray(0),
                        includeIds,
                        requestAllStatusCallback
                    ),
                    requestAllStatusCallback
                )
            } else {
                requestAllStatusCallback.onRemoteError(30019)
            }
        }
    }

}
