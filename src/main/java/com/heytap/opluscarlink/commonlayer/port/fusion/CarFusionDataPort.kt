package com.heytap.opluscarlink.commonlayer.port.fusion

import com.oplus.carlink.domain.entity.fusion.CarFusionData

/**
 * insertOrCreateCarFusionData returns the row id, while deleteCarFusionData returns nothing.
 */
interface CarFusionDataPort {

    suspend fun getCarFusionData(): List<CarFusionData>

    suspend fun insertOrCreateCarFusionData(carFusionData: CarFusionData): Long

    suspend fun deleteCarFusionData(carFusionData: CarFusionData)
}
