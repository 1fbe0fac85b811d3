/*
 * Processes a batch of incoming alerts in timestamp order against the repository cache and groups
 * the affected alerts by DataGroupType. For each new alert, the cached alerts it covers are
 * deleted and filed under OVERRIDE or DISMISS, depending on the new alert's message status. The
 * new alert is then inserted, and filed under RECEIVED and/or ARRIVED. The groups are then
 * dispatched to CalnoMexManager notifications, turned into remind records, and returned as the
 * task's result.
 */
package com.heytap.opluscarlink.carcontrol.alert

import kotlinx.coroutines.launch
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.entity.calnomex.CalnoMexRemind
import com.oplus.carlink.domain.entity.calnomex.DismissSourceType
import com.oplus.carlink.domain.utils.LogUtils2
import java.util.EnumMap
import java.util.concurrent.Callable

class CalnoMexHandleTask(
    val dismissSourceType: DismissSourceType,
    val sourceId: String?,
    val carAlerts: List<CalnoMex>
) :
    Callable<Map<CalnoMexManager.DataGroupType, Any?>> {
    override fun call(): Map<CalnoMexManager.DataGroupType, Any?> {
        // The sort is stable, so alerts with equal timestamps keep their input order. Each alert
        // sees the cache changes made by earlier ones: with two alerts sharing companyId and
        // alertId at timestamps 5 and 9, the one at 5 is inserted first and may be found covered
        // when the one at 9 is handled.
        val sortedAlerts = carAlerts.sortedWith(TimestampComparator<CalnoMex>()) //需要按照时间顺序处理消息，

        // EnumMap iterates in DataGroupType declaration order, so the dispatch and remind loops
        // below follow the enum, not insertion order.
        val calnoMexMap: MutableMap<CalnoMexManager.DataGroupType, Any?> =
            EnumMap<CalnoMexManager.DataGroupType, Any?>(
                CalnoMexManager.DataGroupType::class.java
            )
        for (newly in sortedAlerts) {
            //1. 删除被覆盖的告警
            val coveredStatusList = arrayListOf(0, 1, 2)
            // A cached alert is covered when companyId and alertId match, its message status is 0,
            // and calnoMexMessageStatus is 0, 1 or 2.
            val covered: List<CalnoMex> =
                CalnoMexManager.getCalnoMexRepository().getCachedAlerts().filter { cached ->
                    cached.companyId == newly.companyId &&
                        cached.alertId == newly.alertId &&
                        cached.message.status == 0 &&
                        coveredStatusList.contains(cached.calnoMexMessageStatus)
                }

            // The covered list is taken before the deletion, so the grouped entries are the ones
            // being removed.
            if (covered.isNotEmpty()) {
                CalnoMexManager.getCalnoMexRepository().deleteCalnoMex(newly.companyId, newly.alertId)

                // Status 0 files covered alerts under OVERRIDE and status 1 under DISMISS. Any
                // other status deletes them without grouping them.
                if (newly.message.status == 0) {
                    // The lambda ignores its argument. computeIfAbsent calls it only the first
                    // time a key is used, so later alerts in the batch append to the same list.
                    val updateCarAlerts: (Any?) -> Any? = { mutableListOf<CalnoMex>() }
                    (calnoMexMap
                        .computeIfAbsent(
                            CalnoMexManager.DataGroupType.OVERRIDE,
                            ListMapFunction(updateCarAlerts)
                        ) as MutableList<CalnoMex>).addAll(covered)
                }

                if (newly.message.status == 1) {
                    val dismissCarAlerts: (Any?) -> Any? = { mutableListOf<CalnoMex>() }
                    (calnoMexMap
                        .computeIfAbsent(
                            CalnoMexManager.DataGroupType.DISMISS,
                            ConditionalMapFunction(0, dismissCarAlerts)
                        ) as MutableList<CalnoMex>).addAll(covered)
                }
            }

            // The insert comes after the covered filter, so a new alert never matches itself
            // within its own pass.
            CalnoMexManager.getCalnoMexRepository().insertOrUpdateCarAlerts(arrayListOf(newly)) //插入告警

            // A serialId containing "local" anywhere, such as "a-local-1", stays out of RECEIVED
            // and so gets no statistics update or 10003 remind record.
            if (!newly.serialId.contains("local")) {
                val warningCarAlerts: (Any?) -> Any? = { mutableListOf<CalnoMex>() }
                (calnoMexMap
                    .computeIfAbsent(
                        CalnoMexManager.DataGroupType.RECEIVED,
                        ListSelectorFunction(warningCarAlerts)
                    ) as MutableList<CalnoMex>)
                    .add(newly)
            }

            if (newly.message.status == 0) {
                (calnoMexMap
                    .computeIfAbsent(
                        CalnoMexManager.DataGroupType.ARRIVED,
                        ListArrivedFunction { mutableListOf<CalnoMex>() }
                    ) as MutableList<CalnoMex>)
                    .add(newly)
            }
        }


        // Fires once per batch, only when some group was formed. An empty batch skips it.
        if (!calnoMexMap.isEmpty()) {
            CalnoMexManager.notifyCarAlertsUpdated()
        }

        for ((key, value) in calnoMexMap) {
            // Every value was created as a MutableList<CalnoMex> by the functions above.
            val alerts = value as List<CalnoMex>
            //批量分批走不同的流程处理
            when (key) {
                // OVERRIDE falls to the else branch and gets no notification here.
                CalnoMexManager.DataGroupType.ARRIVED -> {
                    CalnoMexManager.notifyCarAlertsArrived(alerts)
                    CalnoMexManager.notifyCarAlertsCardExposure(alerts)
                }

                CalnoMexManager.DataGroupType.RECEIVED -> //收到
                    CalnoMexManager.notifyCalnoMexStatisticsUpdated(alerts)

                CalnoMexManager.DataGroupType.DISMISS -> {
                    CalnoMexManager.notifyCarAlertsDismissed(dismissSourceType, alerts)
                    CalnoMexManager.notifyCalnoMexStatisticsDismiss(alerts, dismissSourceType)

                    // Dismissals that came from SERVER are not passed to notifyCalnoMexData.
                    if (dismissSourceType !=
                        DismissSourceType.SERVER
                    ) {
                        // Launched: it queues a query on the manager's task loop, which is
                        // running this task.
                        CalnoMexManager.scope.launch {
                            // sourceId is used only on this path.
                            CalnoMexManager.notifyCalnoMexDataInternal(dismissSourceType, alerts, sourceId)
                        }
                    }
                }

                else -> {}
            }
        }

        LogUtils2.logDebugLong("CalnoMexManager", "remindCallback: ${calnoMexMap.toString()}")

        val calnoMexRemindList: MutableList<CalnoMexRemind> =
            mutableListOf()

        for ((dataGroupType, value) in calnoMexMap) {

            val alerts = value as List<CalnoMex>

            // OVERRIDE keeps a null status, so its alerts produce no remind records; an empty list
            // is still added for it.
            var status: String? = null
            when (dataGroupType) {
                CalnoMexManager.DataGroupType.ARRIVED -> status = "10000"
                CalnoMexManager.DataGroupType.RECEIVED -> status = "10003"
                CalnoMexManager.DataGroupType.DISMISS -> status = "10002"
                else -> {}
            }

            val calnoMexRemindNewList: MutableList<CalnoMexRemind> =
                mutableListOf()
            if (status != null) {
                for (alert in alerts) {
                    // Each record copies serialId, alertId, companyId and timestamp from the
                    // alert, leaves the fourth field null, and reads the current time separately.
                    calnoMexRemindNewList.add(
                        CalnoMexRemind(
                            alert.serialId,
                            alert.alertId,
                            alert.companyId,
                            null,
                            status,
                            alert.timestamp,
                            System.currentTimeMillis()
                        )
                    )
                }
            }
            calnoMexRemindList.addAll(calnoMexRemindNewList)
        }

        // The callback runs asynchronously, even with an empty list, and the task returns without
        // waiting for it.
        CalnoMexManager.scope.launch { CalnoMexManager.remindCallback(calnoMexRemindList) }
        return calnoMexMap
    }
}
