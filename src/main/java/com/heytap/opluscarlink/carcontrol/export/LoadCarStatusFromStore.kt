/*
 * Restores the persisted car status map, then prunes statuses for cars that are no longer in the
 * car info cache. Once the store has been merged in, loadStatus is set to 1 and every thread
 * waiting on loadLock is woken, before pruning starts. Pruning removes stale ids from both the
 * in-memory map and the persisted store.
 */
package com.heytap.opluscarlink.carcontrol.export

import app.CarStatusUtils
import com.oplus.carlink.domain.utils.BluetoothAddressUtils
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils

// 加载持久化的车辆状态信息
internal fun CarStatusProcessor.loadCarStatusFromStore() {
    loadStatusStore("car_status_store")?.let {
        carStatusMap.putAll(it)
        LogUtils2.logDebugLong(
            "CarStatusProcessor",
            "Load from store file success. size ${it.size}"
        )
    }

    synchronized(loadLock) {
        loadStatus = 1
        (loadLock as Object).notifyAll()
    }

    // 清除掉已经不存在的车辆id
    val reservedCarIdSet = run {
        carInfoProcessor.ensureLoaded()
        // ensureLoaded runs first so the cache is filled. The cached list is then copied into a
        // new ArrayList before it is mapped to a set of ids.
        ArrayList(carInfoProcessor.cachedCarInfoList).map { it.carId }.toSet()
    }
    val needRemoveCarIdList = mutableListOf<String>().apply {
        carStatusMap.forEach {
            if (!reservedCarIdSet.contains(it.key)) {
                LogUtils2.logDebugLong(
                    "CarStatusProcessor",
                    "Not in the set the id ${BluetoothAddressUtils.mask(it.key)}"
                )
                add(it.key)
            }
        }
    }

    // With no stale ids, neither the map nor the store is written.
    if (needRemoveCarIdList.isEmpty()) {
        return
    }
    val originSize = carStatusMap.size
    needRemoveCarIdList.forEach {
        carStatusMap.remove(it)
    }
    val removeSize = originSize - carStatusMap.size
    LogUtils2.logDebugLong(
        "CarStatusProcessor",
        "Remove size $removeSize, expected ${needRemoveCarIdList.size}"
    )
    if (needRemoveCarIdList.isNotEmpty()) {
        needRemoveCarIdList.forEach {
            // Each stale id is also removed from the car_status_store preferences, the same store
            // name that was read at the start.
            SpUtils.remove(CarStatusUtils.applicationContext, "car_status_store", it)
        }
    }
}
