/*
 * Uploads one dismiss statistics record per alert under a fixed event code, then logs the list
 * with the dismiss source. The source is only logged and is not part of the upload.
 */
package com.heytap.opluscarlink.carcontrol.alert

import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.entity.calnomex.DismissSourceType
import com.oplus.carlink.domain.utils.LogUtils2

/**
 * 上报车况提醒消失统计
 */
internal fun CalnoMexManager.notifyCalnoMexStatisticsDismiss(carAlerts: List<CalnoMex>,
                                                             dismissSourceType: DismissSourceType) {
    /**
     * 遍历车况列表，上报车况信息
     * @see StatisticsUtils.CalnoMexStatistics.uploadCalnoMex
     */
    carAlerts.forEach {
        StatisticsUtils.CalnoMexStatistics.uploadCalnoMex(
            "303961203",
            it
        )
    }
    // An empty list uploads nothing but still writes this log line.
    LogUtils2.logDebugLong(
        "CalnoMexManager",
        "notifyCalnoMexStatisticsDismiss: " +
                "dismissSourceType = $dismissSourceType, " +
                "carAlerts = $carAlerts"
    )
}
