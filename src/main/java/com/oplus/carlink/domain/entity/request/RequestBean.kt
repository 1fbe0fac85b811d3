/*
 * Common request parameters: app package and version, OS version, and a timestamp are fixed at
 * construction. Token, device, car, task, command and type fields are mutable, so callers can fill
 * them in later. They default to empty strings, null or an empty list.
 */
package com.oplus.carlink.domain.entity.request

import androidx.annotation.Keep
import com.oplus.carlink.domain.entity.control.ControlInstruction

/**
 * 请求参数
 */
@Keep
data class RequestBean(
    /*
     * 包名
     */
    val appPkg: String,
    /**
     * 版本号
     */
    val versionCode: Long,
    val appVersion: String,
    val osVersion: String,
    val valbeRenVersion: Int,

    val timestamp: String,
    var token: String = "",
    /* 设备 ID */
    var deviceId: String = "",
    var apId: String = "",

    var companyId: String = "",

    var data: Any? = null,

    var carIds: List<String>? = null,

    var taskId: String? = null,

    var carId: String? = null,

    var commandCode: List<ControlInstruction> = listOf(),

    var vehicleControlType: Int = 0,

    var bindType: String = "",

    var typeCode: String = ""
) {
    /**
     * An empty companion object allows extension functions to be declared on RequestBean itself,
     * for example factory helpers.
     */
    companion object
}
