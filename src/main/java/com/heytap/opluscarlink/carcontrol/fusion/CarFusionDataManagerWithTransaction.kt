/*
 * Runs a block under a 5000 ms timeout. Any failure, including the timeout's
 * TimeoutCancellationException, is logged and then rethrown.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.withTimeout

private suspend fun <R> CarFusionDataManager.withTransaction(block: suspend () -> R): R {
    return runCatching {
        withTimeout(5000L) {
            block()
        }
    }.onFailure {
        LogUtils2.logErrorWithThrowable("CarFusionDataManager", "error", it)
    }.getOrThrow()
}
