/*
 * Uploads one statistics event per alert with the same fixed event code after logging the list,
 * and changes no stored state.
 */
package com.heytap.opluscarlink.carcontrol.alert

import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.utils.LogUtils2

/**
 * 该函数内会对传入的carAlerts执行uploadCarAlert动作
 *
 * @param carAlerts 车辆警报数据列表
 * */
internal fun CalnoMexManager.notifyCarAlertsCardExposure(carAlerts: List<CalnoMex>) {

    LogUtils2.logDebug("CalnoMexManager", "notifyCarAlertsCardExposure: $carAlerts")
    // 每条警报上报一次卡片曝光事件
    carAlerts.onEach { StatisticsUtils.CalnoMexStatistics.uploadCalnoMex("303961201", it) }
}
