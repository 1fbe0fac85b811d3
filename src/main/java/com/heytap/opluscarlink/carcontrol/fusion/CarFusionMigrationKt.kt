/*
 * Migrates data under the Bluetooth car key flag combined with the car control flag, then deletes
 * the first fused record that matches both the ssoId from getSsoId() and the given carId.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.heytap.opluscarlink.carcontrol.viewmodel.CarFusionDataUseCase
import com.oplus.carlink.domain.entity.fusion.addFlag

public suspend fun CarFusionDataManager.migratedAndDeleteByCarId(carId: String,
isNeedNotifyDelete: Boolean) {
  val ssoId = getSsoId()
  // Migration is awaited before the record list is read.
  migrated(com.oplus.carlink.domain.entity.fusion.FusionFlag.BluetoothCarKeyFlag.addFlag(
      com.oplus.carlink.domain.entity.fusion.FusionFlag.CarControlFlag))
  // Records with null bluetoothCarKeyData never match. If no record matches, nothing is deleted.
  getAllCarFusionDataList()
      .firstOrNull { it.ssoId == ssoId && it.bluetoothCarKeyData?.carId == carId
      }
      ?.let {
    // Delete uses the same two flags combined in the other order, and passes on the caller's
    // notify choice.
    delete(it,
        com.oplus.carlink.domain.entity.fusion.FusionFlag.CarControlFlag.addFlag(
        com.oplus.carlink.domain.entity.fusion.FusionFlag.BluetoothCarKeyFlag), isNotify = isNeedNotifyDelete)
  }
}

public suspend fun CarFusionDataUseCase.migratedAndDeleteByDeviceId(deviceId: Int,
isNeedNotifyDelete: Boolean) {
}
