/*
 * Ties a control job to the calling coroutine, so that the control job is cancelled when the
 * caller's Job completes.
 */
@file:JvmName("b0_2")

package androidx.room

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Job

suspend fun a(): CoroutineContext {
    val controlJob = androidx.core.util.b_2.c()
    val context = coroutineContext
    context[Job]?.invokeOnCompletion { controlJob.cancel() }
    throw NullPointerException()
}
