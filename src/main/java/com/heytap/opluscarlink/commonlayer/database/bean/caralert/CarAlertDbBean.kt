package com.heytap.opluscarlink.commonlayer.database.bean.caralert

import androidx.annotation.Keep

/**
 * One row of tab_car_alert, keyed by (serial_id, company_id); columns in the table's order.
 */
@Keep
data class CarAlertDbBean(
    val alertId: String?,
    val companyId: String?,
    val messageType: String?,
    val subType: String?,
    val status: Int,
    val timestamp: Long,
    val carId: String?,
    val carName: String?,
    val carImage: String?,
    val messageId: String?,
    val messageTitle: String?,
    val messageContent: String?,
    val messageTypeName: String?,
    val subTypeName: String?,
    val deeplink: String?,
    val serialId: String?,
    val calnoMexMessageStatus: Int,
    val flags: Int,
    val deeplinkButton: String?,
    val command: String?,
    val controlButton: String?
)
