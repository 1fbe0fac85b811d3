/*
 * Immutable result record where only isMap must be given; both flags default to false, entries to
 * an empty list, and value to null.
 */
package com.heytap.opluscarlink.commonlayer.utils

import androidx.annotation.Keep

import kotlin.Pair

@Keep
data class ParameterResult(
    val isMap: Boolean,
    val isEmpty: Boolean = false,
    val isRequiredField: Boolean = false,
    val entries: List<Pair<String, Any?>> = emptyList(),
    val value: String? = null
)
