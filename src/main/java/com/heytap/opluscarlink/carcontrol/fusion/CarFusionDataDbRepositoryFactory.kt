/*
 * Each invocation wraps CarFusionDataManager's database DAO in a new CarFusionDataRepository, and
 * no instance is kept here.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import carlink.repository.CarFusionDataRepository

object CarFusionDataDbRepositoryFactory : () -> CarFusionDataRepository {
    override fun invoke(): CarFusionDataRepository {
        return CarFusionDataRepository(CarFusionDataManager.database.carFusionDataDao())
    }
}
