/*
 * Resumes a coroutine with a fetched digital key wrapped as a DigitalKeyBean, or exceptionally
 * with the error.
 */
package com.oplus.carlink.data.rke

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import org.solrafen.android.ccc.digitalkey.DigitalKeyCallback
import org.solrafen.android.ccc.digitalkey.DigitalKeyData

internal class GetDigitalKeyCallback(
    private val continuation: Continuation<DigitalKeyBean>,
) : DigitalKeyCallback<DigitalKeyData>() {
    override fun onError(throwable: Throwable) {
        continuation.resumeWithException(throwable)
    }

    override fun onResult(result: DigitalKeyData?) {
        // Requires a non-null result: a null one makes this cast throw before the continuation is
        // resumed.
        val bean = result as DigitalKeyData
        continuation.resume(DigitalKeyBean(bean))
    }
}
