/*
 * Holds service fields that may be omitted: strings default to null and integers to -1.
 */
package com.oplus.carlink.domain.entity.calnomex

import androidx.annotation.Keep

@Keep
data class FluidCloudInfo(
    val serviceId: String? = null,
    val supportEntry: Int = -1,
    val serviceType: Int = -1,
    val icon: String? = null,
    val name: String? = null,
    val closeEntry: Int = -1,
    val serviceSwitch: Int = -1,
)
