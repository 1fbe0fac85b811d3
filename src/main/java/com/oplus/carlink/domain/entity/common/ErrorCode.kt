/*
 * Carries an error's numeric code plus text fields, all defaulting to zero or empty.
 */
package com.oplus.carlink.domain.entity.common

import androidx.annotation.Keep

@Keep
data class ErrorCode(
    val code: Int = 0,
    val tips: String = "",
    val breenoTips: String = "",
    val type: String = "",
    val desc: String = "",
    val remark: String = "",
) {
    // Two error codes are equal when their numeric code matches
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ErrorCode
        return code == other.code
    }

    /**
     * Hashes only code to match equals, so hash sets collapse entries sharing a code.
     */
    override fun hashCode(): Int {
        return code.hashCode()
    }

}
