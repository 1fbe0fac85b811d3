/*
 * Holds a redirect's message, action name and deep link as a serializable value.
 */
package com.oplus.carlink.domain.entity.common

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class RedirectData(
    val message: String,
    val actionName: String,
    val deepLink: String,
): Serializable {
    companion object {
        const val serialVersionUID = 1L
    }
}
