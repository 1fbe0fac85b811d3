package com.heytap.opluscarlink.carcontrol.alert

import com.oplus.carlink.domain.entity.calnomex.CalnoMex

internal suspend fun getWarningCarAlertsByCompanyId(companyId: String, carId: String): List<CalnoMex> {
    val carAlerts = CalnoMexManager.getRecentCarAlerts {
        // Alerts without carInfo never match, because carId is non-null.
        it.companyId == companyId && it.carInfo?.carId == carId
    }
    return carAlerts.sortedWith(MappedCalnoMexComparison { it as CalnoMex }::invoke)
}
