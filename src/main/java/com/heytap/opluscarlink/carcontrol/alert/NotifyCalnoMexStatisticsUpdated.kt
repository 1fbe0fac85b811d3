/*
 * Only writes the given alert list to the debug log under the manager's tag, and nothing is
 * uploaded or stored.
 */
package com.heytap.opluscarlink.carcontrol.alert

import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.utils.LogUtils2

/**
 * 记录车况提醒更新
 */
internal fun CalnoMexManager.notifyCalnoMexStatisticsUpdated(carAlerts: List<CalnoMex>) {
    LogUtils2.logDebugLong("CalnoMexManager", "notifyCalnoMexStatisticsUpdated: carAlerts = $carAlerts")
}
