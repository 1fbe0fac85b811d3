/*
 * Holds one fluid cloud service entry, kept by @Keep against shrinking; absent numeric fields
 * default to -1 and strings to null.
 */
package com.heytap.opluscarlink.carcontrol.alert

import androidx.annotation.Keep

@Keep
data class FluidCloudInfo(
    val serviceId: String? = null,
    val supportEntry: Int = -1,
    val serviceType: Int = -1,
    val icon: String? = null,
    val name: String? = null,
    val closeEntry: Int = -1,
    val serviceSwitch: Int = -1
)
