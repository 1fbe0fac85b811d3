/*
 * Declares the car-alert operations as suspending calls, so callers must run them in a coroutine.
 * The queries filter by status and message-status values, and the changes take an int value
 * together with the alerts it applies to.
 */
package com.oplus.carlink.domain.port.calnomex

import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.entity.calnomex.DismissSourceType

/**
 * The car-alert store and its events, as the IPC handlers of ICalnoMexRegistry.kt call it.
 */
interface CalnoMexPort {
    suspend fun queryCarAlertsByMessageStatus(messageStatus: List<Int>): List<CalnoMex>

    suspend fun queryCarAlertsByStatusAndMessageStatus(status: Int, messageStatus: List<Int>): List<CalnoMex>

    suspend fun queryWarningCarAlerts(): List<CalnoMex>

    suspend fun queryWarningCarAlertsByCompanyId(companyId: String, carId: String?): List<CalnoMex>

    suspend fun handleCalnoMexEvent(value: Int, carAlerts: List<CalnoMex>)

    suspend fun updateCalnoMexMessageStatus(value: Int, carAlerts: List<CalnoMex>)

    suspend fun hideSeedlingCard()

    suspend fun insertCarAlerts(carAlerts: List<CalnoMex>)

    suspend fun queryCarAlerts(): List<CalnoMex>

    /**
     * type records where the dismissal came from.
     */
    suspend fun dismissCarAlerts(type: DismissSourceType, carAlerts: List<CalnoMex>)
}
