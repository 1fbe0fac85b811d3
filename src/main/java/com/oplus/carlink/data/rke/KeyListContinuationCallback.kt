/*
 * Resumes a coroutine with the key-id list, or with the reported error.
 */
package com.oplus.carlink.data.rke

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import org.solrafen.android.ccc.digitalkey.DigitalKeyCallback

internal class KeyListContinuationCallback(private val continuation: CancellableContinuation<List<String>>) :
    DigitalKeyCallback<List<String>>() {

    override fun onError(error: Throwable) {
        continuation.resumeWithException(error)
    }

    /**
     * The cast to a non-null list throws on a null result, so in that case this callback does not
     * resume the continuation.
     */
    override fun onResult(o: List<String>?) {
        (o as List<String>).let(continuation::resume)
    }
}
