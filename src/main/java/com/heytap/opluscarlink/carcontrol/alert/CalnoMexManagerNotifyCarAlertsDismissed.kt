/*
 * Tells every registered lifecycle listener that alerts were dismissed, sending event code 1 with
 * the given dismiss source; an empty alert list sends nothing.
 */
package com.heytap.opluscarlink.carcontrol.alert

import com.oplus.carlink.domain.entity.calnomex.CalnoMexEvent
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.entity.calnomex.DismissSourceType
import com.oplus.carlink.domain.utils.LogUtils2

internal fun CalnoMexManager.notifyCarAlertsDismissed(dismissSourceType: DismissSourceType, carAlerts: List<CalnoMex>) {
    LogUtils2.logDebug("CalnoMexManager", "notifyCarAlertsDismissed: $dismissSourceType $carAlerts")

    // The alerts are only logged and checked for emptiness; listeners never receive them.
    if (carAlerts.isNotEmpty()) {
        /**
         * 通知CarAlerts的生命周期监听器，carAlerts消失了
         */
        calnoMexLifecycleListeners.forEach {
            it.invoke(
                CalnoMexEvent(
                    1,
                    dismissSourceType
                )
            )
        }
    }
}
