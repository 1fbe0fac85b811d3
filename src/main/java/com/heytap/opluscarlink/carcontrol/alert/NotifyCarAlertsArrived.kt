/*
 * Logs newly arrived alerts and, when there is at least one, sends each lifecycle listener a
 * CalnoMexEvent constructed with 0.
 */
package com.heytap.opluscarlink.carcontrol.alert

import com.oplus.carlink.domain.entity.calnomex.CalnoMexEvent
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.utils.LogUtils2

/**
 * 有新车况提醒到达时通知监听者
 */
internal fun CalnoMexManager.notifyCarAlertsArrived(carAlerts: List<CalnoMex>) {
    LogUtils2.logDebugLong("CalnoMexManager", "notifyCarAlertsArrived: $carAlerts")
    // An empty list is still logged but notifies no listener.
    if (carAlerts.isNotEmpty()) {
        calnoMexLifecycleListeners.forEach { it(CalnoMexEvent(0)) }
    }
}
