/*
 * Wraps one non-null device id; @Keep stops shrinkers renaming it.
 */
package com.oplus.carlink.domain.entity.deeplink

import androidx.annotation.Keep

@Keep
data class OCarToUAParam(
    var deviceId: String,
)
