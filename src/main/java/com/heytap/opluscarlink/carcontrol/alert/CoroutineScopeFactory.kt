package com.heytap.opluscarlink.carcontrol.alert

import androidx.core.util.b_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.t0_2

internal object CoroutineScopeFactory : () -> CoroutineScope {
    override fun invoke(): CoroutineScope {
        // Each call builds a new scope from the two combined context elements.
        return CoroutineScope(t0_2.b + b_2.c())
    }
}
