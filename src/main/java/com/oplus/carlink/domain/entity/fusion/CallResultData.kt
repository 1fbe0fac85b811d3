/*
 * Holds a numeric result code with its message from a call.
 */
package com.oplus.carlink.domain.entity.fusion

data class CallResultData(
    val code: Int,
    val message: String
)
