/*
 * Builds a new IO scope on each call. Its SupervisorJob keeps one failed child from cancelling the
 * others.
 */
package com.heytap.opluscarlink.carcontrol.alert

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal object CoroutineScopeFactory : () -> CoroutineScope {
    override fun invoke(): CoroutineScope {
        return CoroutineScope(Dispatchers.IO + SupervisorJob())
    }
}
