/*
 * Resumes a coroutine with an authorization check's outcome. Errors resume it exceptionally, and
 * results are narrowed from any Number to Int.
 */
package com.oplus.carlink.data.rke

import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException
import org.solrafen.android.ccc.digitalkey.DigitalKeyCallback

internal class GetAuthorizationsCallback(
    private val continuation: Continuation<Int>,
) : DigitalKeyCallback<Int>() {
    override fun onError(throwable: Throwable) {
        continuation.resumeWithException(throwable)
    }

    override fun onResult(result: Int?) {
        val authorizations = runCatching { (result as Number).toInt() }
        continuation.resumeWith(authorizations)
    }
}
