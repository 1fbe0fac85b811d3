/*
 * Holds one process-wide coroutine scope on the default dispatcher, where one child's failure
 * doesn't cancel others.
 */
package com.heytap.opluscarlink

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal object AppCoroutineScope {
    @JvmStatic
    val scope: CoroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
}
