/*
 * Returns every cached fusion record, sorted ascending by creation time.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.CarFusionData

private suspend fun CarFusionDataManager.getAllCarFusionDataList(): List<CarFusionData> {
    return cacheCarFusionDataRepository.getCarFusionData().sortedBy { it.createTime }
}
