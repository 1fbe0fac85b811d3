package com.heytap.opluscarlink

import androidx.core.util.h_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Process-wide scope on Dispatchers.Default. Nothing here cancels it, so launched jobs outlive
 * their callers.
 */
internal object AppCoroutineScope {
    @JvmStatic
    val scope: CoroutineScope = CoroutineScope(Dispatchers.Default + h_2.d())
}
