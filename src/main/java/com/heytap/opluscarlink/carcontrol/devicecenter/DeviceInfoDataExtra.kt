/*
 * Holds a single mutable refresh flag, false by default.
 */
package com.heytap.opluscarlink.carcontrol.devicecenter

import androidx.annotation.Keep

@Keep
class DeviceInfoDataExtra {
    var isRefreshing = false
}
