/*
 * Payload of Response, holding tip text that defaults to an empty string.
 */
package com.heytap.opluscarlink.carcontrol.breeno

import androidx.annotation.Keep

@Keep
data class ResponseData (
    val content : String? = ""
)
