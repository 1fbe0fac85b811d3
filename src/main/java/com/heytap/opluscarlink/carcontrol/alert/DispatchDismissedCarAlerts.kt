package com.heytap.opluscarlink.carcontrol.alert

import android.content.Context
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.entity.calnomex.DismissSourceType

internal suspend fun dispatchDismissedCarAlerts(
    dismissSourceType: DismissSourceType, carAlerts: List<CalnoMex>
) {
    CalnoMexManager.run {
        // Reading the context fails fast if the manager has not been initialized.
        val appContext: Context = context
        // this is CalnoMexManager; one service type is derived from the whole list.
        dispatchCalnoMexEvent(dismissSourceType, getServiceType(carAlerts))
    }
}
