/*
 * Reports alert message states to the backend and advances the local status once the backend
 * accepts them. Stored alerts with status 1 or 3 become remind records. These are appended after
 * the caller's event records and sent in one call to the net helper. A true result moves each
 * fetched row from 3 to 4 and any other to 2. Nothing is sent when both lists are empty.
 */
package com.heytap.opluscarlink.carcontrol.alert

import com.oplus.carlink.domain.entity.calnomex.CalnoMexRemind
import com.oplus.carlink.domain.utils.LogUtils2

/**
 * 从数据库中获取更新过车辆警报信息的车辆警报数据，提醒后台其数据消息状态(通过CarAlertNetHelper调用后台接口，通知后台该消息状态)
 *
 * @param eventCalnoMexReminds 事件车辆警报数据列表
 * */
internal suspend fun CalnoMexManager.remindCallback(eventCalnoMexReminds: List<CalnoMexRemind>) {
    val list = CalnoMexManager.getCalnoMexRepository()
        .filterByMessageStatus(
            listOf(
                1,
                3,
            )
        )
    val needPutCarAlerts = list.mapNotNull {
        val calnoMexMessageStatus = when (it.calnoMexMessageStatus) {
            // Status 1 is sent with status 0 and status 3 with status 1.
            1 -> {
                0
            }

            3 -> {
                1
            }

            else -> {
                return@mapNotNull null
            }
        }
        CalnoMexRemind(
            serialId = it.serialId,
            alertId = it.alertId,
            companyId = it.companyId,
            status = calnoMexMessageStatus,
            eventId = null,
            createTime = it.timestamp,
            lastUpdateTime = System.currentTimeMillis()
        )
    }
    if (eventCalnoMexReminds.isEmpty() && needPutCarAlerts.isEmpty()) {
        return
    }
    // Event records come first, then the stored ones, all in one batch.
    val calnoMexReminds = arrayListOf<CalnoMexRemind>()
    calnoMexReminds.addAll(eventCalnoMexReminds)
    calnoMexReminds.addAll(needPutCarAlerts)
    val updateCalnoMexReminds = CalnoMexManager.calnoMexNetHelper
        .remindCallback(calnoMexReminds)
    // On false no status is written, so the same rows match the filter again on the next call.
    if (updateCalnoMexReminds) {
        if (list.isNotEmpty()) {
            list.forEach {
                // Example: a row stored with 3 is sent as 1 and then becomes 4; a row with 1 is
                // sent as 0 and then becomes 2.
                val calnoMexMessageStatus = when (it.calnoMexMessageStatus) {
                    3 -> {
                        4
                    }

                    else -> {
                        2
                    }
                }
                LogUtils2.logDebug("CalnoMexManager", "remindCallback insertOrUpdateCalnoMex $calnoMexMessageStatus $it")
                CalnoMexManager.getCalnoMexRepository().updateMessageStatus(
                    status = calnoMexMessageStatus,
                    companyId = it.companyId,
                    serialId = it.serialId
                )
            }
        }
    }
}
