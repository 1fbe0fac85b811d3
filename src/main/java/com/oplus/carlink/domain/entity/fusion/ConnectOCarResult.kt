/*
 * Wraps a single integer code; equality compares only that code.
 */
package com.oplus.carlink.domain.entity.fusion

import androidx.annotation.Keep

@Keep
data class ConnectOCarResult(
    val code: Int
)
