/*
 * Holds one car's export details; most fields are nullable strings that default to empty, but
 * image, feature, isCurrentCar, isSupport and code2MessageList have no default and must be passed.
 */
package com.oplus.carlink.domain.entity.export

import androidx.annotation.Keep
import com.oplus.carlink.domain.entity.control.CarInfo

/**
 * Keep stops code shrinking from removing or renaming this class and its fields.
 */
@Keep
data class ExportCarInfo(
    val companyId: String? = "",
    val companyName: String? = "",
    var companyImg: String? = "",
    var appName: String? = "",
    var controlType: String? = "",
    var carId: String? = "",
    var name: String? = "",
    var typeName: String? = "",
    var typeCode: String? = "",
    var image: String,
    var powerType: String? = "",
    var feature: Int,
    var isCurrentCar: Boolean,
    var isSupport: Boolean,
    var code2MessageList: List<CarInfo.Code2Message>,
    var isRkeTextBright: Boolean = true,
    var rkeCardColor: Int = -1,
    var appAuthUrl: String = "",
    var calnoMexStatus: CalnoMexStatus? = null,
    var isOnlySupportRke: Boolean = false
)
