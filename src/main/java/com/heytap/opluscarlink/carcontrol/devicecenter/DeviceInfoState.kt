/*
 * Holds a state's description and button text, flags for disabling clicks and showing a start
 * loading, and an optional buttonAction, buttonComponent and componentExtra.
 */
package com.heytap.opluscarlink.carcontrol.devicecenter

import androidx.annotation.Keep

@Keep
data class DeviceInfoState(
    val description: String,        //描述文案
    val buttonName: String,         //按钮文案
    val disable: Boolean,           //是否禁用点击
    val needLoading: Boolean,       //是否展示启动loading
    val buttonAction: String?,
    val buttonComponent: Int?,
    val componentExtra: String?
)
