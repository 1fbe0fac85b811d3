/*
 * Holds electric, fuel and total range as strings, plus companyImg, a refreshing flag and optional
 * state and msg; only those last four are mutable.
 */
package com.heytap.opluscarlink.carcontrol.devicecenter

import androidx.annotation.Keep

@Keep
data class DeviceInfoData(
    val batteryEnduranceMileage: String,    //电续航里程
    val oilEnduranceMileage: String,        //油续航里程
    val totalEnduranceMileage: String,      //总续航里程
    var companyImg: String?,
    var isRefreshing: Boolean,
    var state: DeviceInfoState?,
    var msg: DeviceInfoMsg?,
)
