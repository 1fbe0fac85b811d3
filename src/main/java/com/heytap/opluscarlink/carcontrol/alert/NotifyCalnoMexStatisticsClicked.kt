/*
 * Uploads one click statistics record per alert under a fixed event code, then logs the whole
 * list. updateAlertFlags launches it when flags contain bit 2.
 */
package com.heytap.opluscarlink.carcontrol.alert

import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.utils.LogUtils2

/**
 * 上报车况提醒点击统计
 */
internal fun CalnoMexManager.notifyCalnoMexStatisticsClicked(carAlerts: List<CalnoMex>) {
    carAlerts.forEach {
        StatisticsUtils.CalnoMexStatistics.uploadCalnoMex(
            "303961202",
            it
        )
    }
    LogUtils2.logDebugLong("CalnoMexManager", "notifyCalnoMexStatisticsClicked: carAlerts = $carAlerts")
}
