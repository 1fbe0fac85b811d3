/*
 * Carries a required car id and an optional title defaulting to null.
 */
package com.oplus.carlink.domain.entity.deeplink

import androidx.annotation.Keep

@Keep
data class OCarToPanelParam(
    var carId: String,
    var title: String? = null,
)
