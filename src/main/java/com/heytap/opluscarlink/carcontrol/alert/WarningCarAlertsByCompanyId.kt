package com.heytap.opluscarlink.carcontrol.alert

import com.oplus.carlink.domain.entity.calnomex.CalnoMex

internal suspend fun getWarningCarAlertsByCompanyId(companyId: String, carId: String): List<CalnoMex> {
    val carAlerts = CalnoMexManager.getRecentCarAlerts {
        // Alerts without carInfo never match, because carId is non-null.
        it.companyId == companyId && it.carInfo?.carId == carId
    }
    // Sorted in place: the list stays the ArrayList the alert page takes it as.
    return carAlerts.apply { sortWith(MappedCalnoMexComparison { it as CalnoMex }::invoke) }
}
