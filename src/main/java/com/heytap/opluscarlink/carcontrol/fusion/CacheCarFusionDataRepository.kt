/*
 * Wraps a fusion-data source with an in-memory list that is reloaded lazily. Writes go straight to
 * the source under the mutex and only mark the cache stale. Reads go through syncTask, which takes
 * the same mutex, reloads the list if it is stale, then runs the read against it.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.heytap.opluscarlink.commonlayer.port.fusion.CarFusionDataPort
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import carlink.repository.CarFusionDataRepository

class CacheCarFusionDataRepository(
    dataSource: CarFusionDataRepository,
) : CarFusionDataPort {
    private val dataSource: CarFusionDataPort = dataSource
    private val cache: ArrayList<CarFusionData> = ArrayList()
    /**
     * Starts true so the first read loads from the source.
     */
    private val needsRefresh = MutableStateFlow(true)
    /**
     * Guards both cache and needsRefresh; a Mutex is not reentrant, so syncTask actions must not
     * call locking methods of this class.
     */
    private val mutex = Mutex()

    override suspend fun deleteCarFusionData(carFusionData: CarFusionData) {
        mutex.withLock {
            LogUtils2.logDebugLong("CacheCarFusionDataRepository", "deleteCarFusionData $carFusionData")
            dataSource.deleteCarFusionData(carFusionData)
            // The cache is left as is; the next read reloads it.
            needsRefresh.value = true
        }
    }

    override suspend fun getCarFusionData(): List<CarFusionData> {
        return syncTask {
            // A copy is returned so later reloads do not change the caller's list.
            ArrayList(cache)
        }
    }

    override suspend fun insertOrCreateCarFusionData(data: CarFusionData): Long {
        return mutex.withLock {
            LogUtils2.logDebugLong(
                "CacheCarFusionDataRepository",
                "insertOrCreateCarFusionData $data"
            )
            val result: Long = dataSource.insertOrCreateCarFusionData(data)
            needsRefresh.value = true
            result
        }
    }

    suspend fun getCarFusionDataById(deviceId: Int): CarFusionData? {
        return syncTask {
            // Returns the first match if several share a deviceId, null if none.
            cache.firstOrNull { it.deviceId == deviceId }
        }
    }

    suspend fun getCarFusionDataFilter(filter: (CarFusionData) -> Boolean): ArrayList<CarFusionData> {
        val result = ArrayList<CarFusionData>()
        // Filters a snapshot outside the lock, so the filter may call back into this repository.
        for (fusionData in getCarFusionData()) {
            if (filter.invoke(fusionData)) {
                result.add(fusionData)
            }
        }
        return result
    }

    // 这个fun主要是同步，刷新，缓存
    private suspend fun <R> syncTask(action: () -> R): R {
        mutex.withLock {
            updateCarFusionData()
            return action()
        }
    }

    // Reloads the cache from the data source only when it has been marked as stale.
    private suspend fun updateCarFusionData() {
        LogUtils2.logDebugLong("CacheCarFusionDataRepository", "updateCarFusionData ${needsRefresh.value}")
        // Tests and clears the flag in one step, so a fresh cache is not fetched again.
        if (needsRefresh.compareAndSet(expect = true, update = false)) {
            val data: List<CarFusionData> = dataSource.getCarFusionData()
            LogUtils2.logDebugLong("CacheCarFusionDataRepository", "updateCarFusionData $data")
            cache.clear()
            cache.addAll(data)
        }
    }
}
