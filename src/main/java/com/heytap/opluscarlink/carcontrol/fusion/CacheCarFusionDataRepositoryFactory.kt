package com.heytap.opluscarlink.carcontrol.fusion

import carlink.repository.CarFusionDataRepositoryImpl

internal object CacheCarFusionDataRepositoryFactory : () -> CacheCarFusionDataRepository {
    override fun invoke(): CacheCarFusionDataRepository {
        // Each call builds a new repository and a new CarFusionDataRepositoryImpl. Nothing is
        // cached in this object.
        return CacheCarFusionDataRepository(
            dataSource = CarFusionDataRepositoryImpl(
                CarFusionDataManager.database.carFusionDataDao()
            )
        )
    }
}
