package com.heytap.opluscarlink.carcontrol.alert

import calnomex.CalnoMexArrival

/**
 * Every listener gets CalnoMexArrival(2), with no alerts or dismiss source attached.
 */
internal fun CalnoMexManager.notifyCarAlertsUpdated() {
    calnoMexLifecycleListeners
        .forEach { calnoMexLifecycleListener ->
            calnoMexLifecycleListener.invoke(CalnoMexArrival(2))
        }
}
