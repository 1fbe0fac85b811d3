/*
 * Carries one verification task's state; every field except taskId is var, so instances can be
 * changed in place.
 */
package com.oplus.carlink.domain.entity.control

import androidx.annotation.Keep

@Keep
data class VerifyData(
    val taskId: String,
    var type: String,
    var securityCodeLength: Int = 0,
    var freezeTimeSeconds: Long = 0,
    var enable: Boolean = true,
    var code: Int,
    var msg: String,
    var data: String,
    var verifyUrl: String? = null
)
