/*
 * Forwards one status and a message-status list to the repository's filterByStatus and returns its
 * result unchanged.
 */
package com.heytap.opluscarlink.carcontrol.alert

import com.oplus.carlink.domain.entity.calnomex.CalnoMex

internal suspend fun getCarAlertsByStatusAndMessageStatus(
    status: Int,
    calnoMexMessageStatus: List<Int>
): List<CalnoMex> =
    CalnoMexManager.getCalnoMexRepository().filterByStatus(status, calnoMexMessageStatus)
