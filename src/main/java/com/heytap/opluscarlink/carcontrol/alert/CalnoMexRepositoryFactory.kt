package com.heytap.opluscarlink.carcontrol.alert

import carlink.repository.CalnoMexRepositoryImpl

/**
 * Each call wraps a new repository over calnoMexDao in a LockedCalnoMexCache.
 */
internal val CalnoMexRepositoryFactory: () -> LockedCalnoMexCache = {
    LockedCalnoMexCache(
        CalnoMexRepositoryImpl(
            CalnoMexManager.database.calnoMexDao()
        )
    )
}
