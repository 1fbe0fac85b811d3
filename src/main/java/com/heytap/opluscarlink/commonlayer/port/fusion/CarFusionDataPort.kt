package com.heytap.opluscarlink.commonlayer.port.fusion

import com.oplus.carlink.domain.entity.fusion.CarFusionData

/**
 * insert returns a Long, while insertOrUpdate returns nothing.
 */
interface CarFusionDataPort {

    suspend fun getAllCarFusionData(): List<CarFusionData>

    suspend fun insert(carFusionData: CarFusionData): Long

    suspend fun insertOrUpdate(carFusionData: CarFusionData)
}
