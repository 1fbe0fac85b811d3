/*
 * Mutable data holder carrying title, car id, type and company id strings.
 */
package com.oplus.carlink.domain.entity.deeplink

import androidx.annotation.Keep

@Keep
data class BluetoothParam(
    var title: String,
    var carId: String,
    var type: String,
    var companyId: String,
)
