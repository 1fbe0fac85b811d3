/*
 * Resumes a suspended coroutine with Unit when run, letting a Runnable-based callback end a
 * suspendCancellableCoroutine wait; once the continuation is cancelled, the resume is ignored.
 */
package com.heytap.opluscarlink.carcontrol.view

import kotlin.Result
import kotlinx.coroutines.CancellableContinuation

class ResumeRunnable : Runnable {

    val continuation: CancellableContinuation<Unit>

    constructor(continuation: CancellableContinuation<Unit>) {
        this.continuation = continuation
    }

    override fun run() {
        val result = Result.success(Unit)
        continuation.resumeWith(result)
    }

}
