/*
 * Reply envelope that Gson serializes into the string passed to resume, holding a code, a message
 * and a data payload.
 */
package com.heytap.opluscarlink.carcontrol.breeno

import androidx.annotation.Keep

@Keep
data class Response (
    val code : String,
    val message : String,
    val data : ResponseData = ResponseData()
)
