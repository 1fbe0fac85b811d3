package com.heytap.opluscarlink.carcontrol.fusion

import carlink.repository.CarFusionDataRepository

internal object CacheCarFusionDataRepositoryFactory : () -> CacheCarFusionDataRepository {
    override fun invoke(): CacheCarFusionDataRepository {
        // Each call builds a new repository and a new CarFusionDataRepository. Nothing is
        // cached in this object.
        return CacheCarFusionDataRepository(
            dataSource = CarFusionDataRepository(
                CarFusionDataManager.database.carFusionDataDao()
            )
        )
    }
}
