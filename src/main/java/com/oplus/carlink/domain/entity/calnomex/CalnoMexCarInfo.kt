/*
 * Optional car id, name, image, command and button; each may be null.
 */
package com.oplus.carlink.domain.entity.calnomex

import androidx.annotation.Keep

@Keep
data class CalnoMexCarInfo(
    val carId: String?,
    val carName: String?,
    val carImage: String?,
    val command: String?,
    val controlButton: String?
)
