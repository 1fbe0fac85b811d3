/*
 * Adds bit flags to stored alerts inside a database transaction, then reacts to the change.
 * updateAlertFlags reloads each alert from the repository and saves only those missing a requested
 * bit, with the bits ORed in. For those alerts it then launches statistics, update and remind
 * callbacks on scope.
 */
package com.heytap.opluscarlink.carcontrol.alert

import annotations.CarAlertRemindConfig
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.entity.calnomex.CalnoMexRemind
import com.oplus.carlink.domain.entity.calnomex.DismissSourceType
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.launch

/**
 * 更新车况提醒标识位
 */
fun CalnoMexManager.notifyCalnoMexEvent(carAlerts: List<CalnoMex>, flags: Int) {
    if (carAlerts.isEmpty()) {
        LogUtils2.logDebugLong("CalnoMexManager", "carAlerts is empty")
        return
    }
    database.runInTransaction(Runnable {
        updateAlertFlags(flags, carAlerts)
    })
}

/**
 * 为尚未包含[flags]的车况提醒补充标识位
 */
internal fun CalnoMexManager.updateAlertFlags(flags: Int, currentList: List<CalnoMex>) {
    val carAlerts = mutableListOf<CalnoMex>()
    currentList.forEach {
        // Stored copies, found by companyId and serialId, replace the passed alerts, and alerts
        // not found are dropped.
        getCalnoMexRepository().findAlert(it.companyId, it.serialId)?.let { it1 ->
            carAlerts.add(it1)
        }
    }
    val updateList = carAlerts.mapNotNull {
        // Example: stored 0b101 with flags 0b011 masks to 0b001, so the alert is saved as 0b111,
        // while a stored 0b111 is skipped.
        val isRead = it.flags and flags == flags
        if (!isRead) {
            it.copy(flags = it.flags or flags)
        } else {
            null
        }
    }
    if (updateList.isNotEmpty()) {
        // 更新车况提醒
        getCalnoMexRepository().insertOrUpdateCarAlerts(ArrayList(updateList))
        // 处理统计上报点击
        if (flags and 2 == 2) {
            // Only the alerts that were updated are reported as clicked.
            scope.launch {
                notifyCalnoMexStatisticsClicked(updateList)
            }
        }
        // 处理车况提醒更新通知
        scope.launch {
            notifyCarAlertsUpdated()
        }
        // 处理车况提醒回调
        val binaryStr = flags.toString(2)
        LogUtils2.logDebugLong("CalnoMexManager", "remindCallback:flags = 0b${binaryStr}, $updateList")
        val remindTypeList = mutableListOf<String>()
        // A map key matches only if all its bits are set in flags, so flags 0b011 would match keys
        // 1, 2 and 3.
        CarAlertRemindConfig.CalnoMexRemindHolder.REMIND_TYPE_MAP.forEach { (key, value) ->
            val type = if (key and flags == key) value else null
            if (type != null) {
                remindTypeList.add(type)
            }
        }
        // One remind is made per updated alert per matched type, so 2 alerts and 3 types give 6
        // entries.
        val remindList = updateList.flatMap { alert ->
            val list = mutableListOf<CalnoMexRemind>()
            remindTypeList.forEach { type ->
                list.add(
                    CalnoMexRemind(
                        alert.serialId,
                        alert.alertId,
                        alert.companyId,
                        null,
                        type,
                        alert.timestamp,
                        System.currentTimeMillis()
                    )
                )
            }
            list
        }
        scope.launch {
            remindCallback(remindList)
        }
    }
    // This check is outside the update branch, so the dispatch runs even when no alert changed.
    if (flags and 1 == 1) {
        // 处理车况提醒数据更新通知
        scope.launch {
            with(context) {
                val serviceType = getServiceType(null)
                dispatchCalnoMexEvent(DismissSourceType.DETAILS_PAGE, serviceType)
            }
        }
    }
}
