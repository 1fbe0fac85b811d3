/*
 * Immutable state holding a description, button label, disable and loading flags, and an optional
 * action, component and extra.
 */
package com.oplus.carlink.domain.entity.devicecenter

import androidx.annotation.Keep

@Keep
data class DeviceInfoState(
    val description: String,
    val buttonName: String,
    val disable: Boolean,
    val needLoading: Boolean,
    val buttonAction: String?,
    val buttonComponent: Int?,
    val componentExtra: String?,
)
