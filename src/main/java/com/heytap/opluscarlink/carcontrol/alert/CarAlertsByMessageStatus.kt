/*
 * Passes the message-status list straight to the repository's filterByMessageStatus and returns
 * its alerts unchanged.
 */
package com.heytap.opluscarlink.carcontrol.alert

import com.oplus.carlink.domain.entity.calnomex.CalnoMex

internal suspend fun getCarAlertsByMessageStatus(calnoMexMessageStatus: List<Int>): List<CalnoMex> =
    CalnoMexManager.getCalnoMexRepository().filterByMessageStatus(calnoMexMessageStatus)
