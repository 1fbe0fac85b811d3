/*
 * Immutable pair of a verification result code and its data string.
 */
package com.oplus.carlink.domain.entity.control

import androidx.annotation.Keep

@Keep
data class VerifyResult(val code: Int, val data: String)
