/*
 * Skips the migration when a persisted flag shows it already ran. Otherwise it migrates all data
 * flags and then records the flag in shared preferences, taking the manager's lock around each
 * preference access.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import app.CarStatusUtils.applicationContext
import com.oplus.carlink.domain.entity.fusion.allDataFlag
import com.oplus.carlink.domain.utils.SpUtils

/**
 * 迁移车机融合数据
 *
 * 仅执行一次，如果已经迁移过则直接返回。
 */
private suspend fun migrateCarFusionData() {
    if (
        synchronized(CarFusionDataManager.lock) {
            SpUtils.getBoolean(
                applicationContext,
                "CarFusionData.name",
                "CarFusionData.is_migrated"
            )
        }
    ) {
        return
    }

    val flag = allDataFlag
    CarFusionDataManager.migrated(flag)

    // The flag is written only after migrated returns, so if that call throws, the flag stays
    // false and the next call tries again.
    synchronized(CarFusionDataManager.lock) {
        SpUtils.putBoolean(
            context = applicationContext,
            value = true,
            spName = "CarFusionData.name",
            key = "CarFusionData.is_migrated"
        )
    }
}
