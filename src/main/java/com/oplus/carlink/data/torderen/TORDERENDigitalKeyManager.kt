package com.oplus.carlink.data.torderen

import androidx.concurrent.futures.a_2
import app.CarStatusUtils
import kotlinx.coroutines.suspendCancellableCoroutine
import org.torderen.android.digitalkey.ActionDispatcher
import org.torderen.android.digitalkey.ConsecutiveRkeActionRequest
import org.torderen.android.digitalkey.PassiveEntryStatusRequest
import org.torderen.android.digitalkey.ResultCallback

/**
 * Suspending wrappers over ActionDispatcher. Each call triggers the one-time service bind, if
 * still pending, before sending its request.
 */
object TORDERENDigitalKeyManager {

    suspend fun consecutiveRkeAction() {
        val block = { callback: ResultCallback<Void?> ->
            ActionDispatcher.Holder.INSTANCE.dispatch(
                callback,
                ConsecutiveRkeActionRequest(null, 0, 0, null, callback)
            )
        }

        // Bind the service only on the first request.
        if (bindRequested.compareAndSet(false, true)) {
            bindService(CarStatusUtils.applicationContext)
        }

        // Suspends until cont is resumed; cancelling the calling coroutine cancels this wait.
        suspendCancellableCoroutine<Void?> { cont ->
            a_2.b(cont, cont, block)
        }
    }

    suspend fun getKeyPassiveEntryStatus(): Int {
        val block = { callback: ResultCallback<Int?> ->
            ActionDispatcher.Holder.INSTANCE.dispatch(
                callback,
                PassiveEntryStatusRequest(0, callback, null)
            )
        }

        // compareAndSet lets exactly one caller flip the flag, so concurrent first calls bind only
        // once.
        if (bindRequested.compareAndSet(false, true)) {
            bindService(CarStatusUtils.applicationContext)
        }

        return suspendCancellableCoroutine { cont ->
            a_2.b(cont, cont, block)
        }
    }

    suspend fun queryVehicleConnectionStatus(): Boolean {
        // This uses the same request class as getKeyPassiveEntryStatus, but with 1 and a Boolean
        // callback instead of 0 and Int.
        val block = { callback: ResultCallback<Boolean?> ->
            ActionDispatcher.Holder.INSTANCE.dispatch(
                callback,
                PassiveEntryStatusRequest(1, callback, null)
            )
        }

        if (bindRequested.compareAndSet(false, true)) {
            bindService(CarStatusUtils.applicationContext)
        }

        return suspendCancellableCoroutine { cont ->
            a_2.b(cont, cont, block)
        }
    }
}
