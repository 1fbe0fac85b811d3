/*
 * Provides one global lock for suspending code. A single-permit semaphore serialises tasks, and
 * the object itself is a coroutine context element that marks code already running under the lock.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext

public object CoroutineMutex : CoroutineContext.Element, CoroutineContext.Key<CoroutineMutex> {
  /**
   * One permit means at most one outer withLock task runs at a time across all coroutines.
   */
  public val semaphore: Semaphore = Semaphore(1)

  public override val key: CoroutineContext.Key<CoroutineMutex>
    get() = CoroutineMutex

  public suspend fun <R> withLock(task: suspend () -> R): R {
    // Re-entrant: a coroutine already running under the lock does not acquire it again
    if (currentCoroutineContext()[CoroutineMutex] != null) return withContext(CoroutineMutex) { task() }
    semaphore.acquire()
    try {
      // Installing the marker lets nested withLock calls inside the task skip acquire. Without it
      // they would suspend forever waiting on the single permit.
      return withContext(CoroutineMutex) { task() }
    } finally {
      // Released in finally, so an exception or cancellation in the task does not leave the permit
      // held.
      semaphore.release()
    }
  }
}
