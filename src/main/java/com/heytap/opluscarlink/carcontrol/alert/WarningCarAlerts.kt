/*
 * Returns every recent alert by giving getRecentCarAlerts a filter that accepts all.
 */
package com.heytap.opluscarlink.carcontrol.alert

import com.oplus.carlink.domain.entity.calnomex.CalnoMex

internal suspend fun getWarningCarAlerts(): List<CalnoMex> {
    return CalnoMexManager.getRecentCarAlerts { true }
}
