/*
 * Immutable parameter result with map, empty and required flags, key-value pairs and an optional
 * string.
 */
package com.oplus.carlink.domain.entity

import androidx.annotation.Keep

@Keep
data class ParameterResult(
    val isMap: Boolean,
    val isEmpty: Boolean = false,
    val isRequiredField: Boolean = false,
    val entries: List<Pair<String, Any>> = emptyList(),
    val value: String? = null
)
