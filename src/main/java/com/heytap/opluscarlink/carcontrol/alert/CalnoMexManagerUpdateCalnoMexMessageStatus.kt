/*
 * Writes one message status to every given alert, matched by companyId and serialId, inside a
 * single database transaction.
 */
package com.heytap.opluscarlink.carcontrol.alert

import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.utils.LogUtils2

/**
 * 以carAlerts为过滤依据，批量设置或更新车辆警报的消息状态为carAlertMessageStatus
 *
 * @param carAlerts 车辆警报数据列表
 * @param calnoMexMessageStatus 车辆警报消息状态
 * */
internal fun CalnoMexManager.updateCalnoMexMessageStatus(carAlerts: List<CalnoMex>, calnoMexMessageStatus: Int) {
    LogUtils2.logDebug("CalnoMexManager", "updateCalnoMexMessageStatus:carAlerts = $carAlerts, calnoMexMessageStatus = $calnoMexMessageStatus")
    database.runInTransaction(Runnable {
        carAlerts.forEach {
            // Only the two keys of each passed alert are used; its other fields are ignored.
            CalnoMexManager.getCalnoMexRepository().updateMessageStatus(
                status = calnoMexMessageStatus,
                companyId = it.companyId,
                serialId = it.serialId
            )
        }
    })
}
