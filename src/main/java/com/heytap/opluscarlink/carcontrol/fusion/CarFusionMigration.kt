/*
 * Moves fusion data and then deletes it, either by car id on a new IO-dispatcher scope or by
 * device node inside the caller's coroutine.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.heytap.opluscarlink.carcontrol.viewmodel.CarFusionDataUseCase
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.fusion.addFlag
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

/**
 * 根据车Id迁移数据并删除
 */
internal fun CarFusionDataManager.migratedAndDeleteByCarId(carId: String) {
    // A new scope is not tied to any caller, so cancelling the caller does not cancel this work.
    CoroutineScope(Dispatchers.IO).launch {
        migratedAndDeleteByCarId(carId, true)
    }
}

/**
 * 根据设备Id迁移数据并删除
 */
internal suspend fun migratedAndDeleteByDeviceId(
    useCase: CarFusionDataUseCase,
    nodeId: Int,
    newFlagValue: FlagValue<FusionFlag>
) {
    val flag = FusionFlag.BluetoothCarKeyFlag.addFlag(FusionFlag.CarControlFlag)
    // These calls suspend in turn, so the node is deleted only after migrated returns.
    useCase.migrated(flag)
    useCase.delete(nodeId, newFlagValue, false)
}
