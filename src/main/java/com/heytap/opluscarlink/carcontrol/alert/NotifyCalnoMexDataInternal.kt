/*
 * Builds one update event from the given alerts and passes it to each listener in eventListeners,
 * with the service type, urgency type and company id taken from the context and helper.
 */
package com.heytap.opluscarlink.carcontrol.alert

import com.oplus.carlink.domain.entity.calnomex.UpdateSeedlingCardEvent
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.entity.calnomex.DismissSourceType

/**
 * 通知车况提醒数据变更
 */
internal suspend fun CalnoMexManager.notifyCalnoMexDataInternal(
    dismissSourceType: DismissSourceType,
    carAlerts: List<CalnoMex>,
    dismissTips: String? = null
) {
    with(context) {
        val serviceType = getServiceType(carAlerts)
        // The subtype comes only from the first alert, so an empty list or a missing message gives
        // null.
        val event = UpdateSeedlingCardEvent(
            dismissSourceType,
            CalnoMexHelper.getMostUrgentType(carAlerts),
            serviceType,
            CalnoMexHelper.getCommonCompanyId(carAlerts),
            carAlerts.firstOrNull()?.message?.subType,
            dismissTips
        )
        // Listeners run inside this suspend call, before it returns.
        eventListeners.forEach { it(event) }
    }
}
