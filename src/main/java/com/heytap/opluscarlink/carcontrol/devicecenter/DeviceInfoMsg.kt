/*
 * Pairs a message code with its text and shares a 3500 timeout constant.
 */
package com.heytap.opluscarlink.carcontrol.devicecenter

import androidx.annotation.Keep

@Keep
data class DeviceInfoMsg(val code: Int, val text: String) {

    companion object {
        const val DEVICE_INFO_MSG_TIMEOUT = 3500L
    }
}
