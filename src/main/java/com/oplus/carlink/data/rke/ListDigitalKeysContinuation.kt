/*
 * The suspend-style counterpart of ListDigitalKeysAction: it enqueues listDigitalKeyIds on the
 * given client, and KeyListContinuationCallback resumes the continuation with the list or the
 * error.
 */
package com.oplus.carlink.data.rke

import android.util.Log
import kotlinx.coroutines.CancellableContinuation
import org.solrafen.android.ccc.digitalkey.DigitalKeyClient

internal class ListDigitalKeysContinuation : (DigitalKeyClient, CancellableContinuation<List<String>>) -> Unit {
    override fun invoke(it: DigitalKeyClient, cont: CancellableContinuation<List<String>>) {
        KeyListContinuationCallback(cont)
            .let { callback ->
                Log.d("DigitalKeyFramework", "listDigitalKeyIds")
                it.enqueueRemoteCall({ framework -> framework.listDigitalKeyIds(callback) }, callback)
            }
    }
}
