package com.heytap.opluscarlink.carcontrol.fusion

import carlink.repository.CarFusionDataRepositoryImpl

object CarFusionDataDbRepositoryFactory : () -> CarFusionDataRepositoryImpl {
    override fun invoke(): CarFusionDataRepositoryImpl {
        // Each call returns a new instance.
        return CarFusionDataRepositoryImpl(CarFusionDataManager.database.carFusionDataDao())
    }
}
