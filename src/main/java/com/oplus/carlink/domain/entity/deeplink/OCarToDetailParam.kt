/*
 * Carries a required device id and an optional title defaulting to null.
 */
package com.oplus.carlink.domain.entity.deeplink

import androidx.annotation.Keep

@Keep
data class OCarToDetailParam(
    var deviceId: String,
    var title: String? = null,
)
