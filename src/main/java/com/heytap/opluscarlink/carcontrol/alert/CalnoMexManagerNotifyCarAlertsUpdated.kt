package com.heytap.opluscarlink.carcontrol.alert

import com.oplus.carlink.domain.entity.calnomex.CalnoMexEvent

/**
 * Every listener gets CalnoMexEvent(2), with no alerts or dismiss source attached.
 */
internal fun CalnoMexManager.notifyCarAlertsUpdated() {
    calnoMexLifecycleListeners
        .forEach { calnoMexLifecycleListener ->
            calnoMexLifecycleListener.invoke(CalnoMexEvent(2))
        }
}
