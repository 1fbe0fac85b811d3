/*
 * Pairs an action type string with its redirect details as one serializable value.
 */
package com.oplus.carlink.domain.entity.common

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class JumpErrorCode(
    val actionType: String,
    val redirectData: RedirectData,
): Serializable {

    companion object {
        const val serialVersionUID = 1L
    }
}
