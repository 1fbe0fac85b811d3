/*
 * Pairs a numeric code with its text, plus a shared timeout constant.
 */
package com.oplus.carlink.domain.entity.devicecenter

import androidx.annotation.Keep

@Keep
data class DeviceInfoMsg(
    val code: Int,
    val text: String,
) {
    companion object {
        const val DEVICE_INFO_MSG_TIMEOUT: Long = 3500
    }
}
