package com.oplus.carlink.data.rke

import com.oplus.carlink.domain.utils.LogUtils2
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException
import org.solrafen.android.ccc.digitalkey.DigitalKeyCallback

/**
 * Bridges the framework callback to a suspended caller waiting for an Int status.
 */
internal class CheckAuthorizationsCallback(
    private val continuation: Continuation<Int>,
) : DigitalKeyCallback<Int>() {
    override fun onError(throwable: Throwable) {
        LogUtils2.logErrorWithThrowable("DigitalKeyFrameworkManager", "checkAuthorizations onError:", throwable)
        continuation.resumeWithException(throwable)
    }

    override fun onResult(result: Int?) {
        // Any Number type is narrowed to Int; a null result resumes the caller with the cast failure.
        val status = runCatching { (result as Number).toInt() }
        continuation.resumeWith(status)
    }
}
