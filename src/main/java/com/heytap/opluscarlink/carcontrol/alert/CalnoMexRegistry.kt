/*
 * Maps each action name of the car-alert IPC method to a suspend handler that runs as an extension
 * on CalnoMexPort, taking a Gson and the request string and returning a result. A caller looks up
 * the handler by action name with findHandler, then invokes it on a port with this registry's gson
 * and its own argument string.
 */
package com.heytap.opluscarlink.carcontrol.alert

import com.google.gson.Gson
import com.oplus.carlink.domain.port.calnomex.CalnoMexPort
import com.oplus.carlink.domain.port.calnomex.getCarAlertsByMessageStatus
import com.oplus.carlink.domain.port.calnomex.getCarAlertsByStatusAndMessageStatus
import com.oplus.carlink.domain.port.calnomex.getWarningCarAlerts
import com.oplus.carlink.domain.port.calnomex.getWarningCarAlertsByCompanyId
import com.oplus.carlink.domain.port.calnomex.hideSeedlingCard
import com.oplus.carlink.domain.port.calnomex.notifyCalnoMexEvent
import com.oplus.carlink.domain.port.calnomex.registerDismissCarAlerts
import com.oplus.carlink.domain.port.calnomex.registerGetCarAlerts
import com.oplus.carlink.domain.port.calnomex.registerInsertCalnoMex
import com.oplus.carlink.domain.port.calnomex.updateCalnoMexMessageStatus
import kotlin.coroutines.CoroutineContext

/**
 * The "method_car_alert" actions (the names the port's CalnoMexProcessor sends), each run on [context].
 */
internal class CalnoMexRegistry(val context: CoroutineContext = CoroutineScopeFactory().coroutineContext) {
    /**
     * One Gson per registry, so the same instance can be passed to every handler the caller runs.
     */
    val gson: Gson = GsonFactory()

    /**
     * Keys are exact action strings. The map is read-only and built at construction, so the set of
     * actions is fixed for each instance.
     */
    private val handlers = mapOf<String, suspend CalnoMexPort.(Gson, String) -> Any>(
        "action_hide_seedling_card" to hideSeedlingCard,
        "action_update_car_alert_message_status" to updateCalnoMexMessageStatus,
        "action_get_car_alerts_by_status_and_message_status" to getCarAlertsByStatusAndMessageStatus,
        "action_update_car_alerts" to registerInsertCalnoMex,
        "action_notify_car_alert_event" to notifyCalnoMexEvent,
        "action_get_warning_car_alerts" to getWarningCarAlerts,
        "action_get_car_alerts" to registerGetCarAlerts,
        "action_get_car_alerts_by_message_status" to getCarAlertsByMessageStatus,
        "action_dismiss_car_alerts" to registerDismissCarAlerts,
        "action_get_warning_car_alerts_by_company_id" to getWarningCarAlertsByCompanyId,
    )

    /**
     * Returns null for any name not listed above, including the same name in another case; the
     * caller decides what an unknown action yields.
     */
    fun findHandler(actionName: String) = handlers[actionName]
}
