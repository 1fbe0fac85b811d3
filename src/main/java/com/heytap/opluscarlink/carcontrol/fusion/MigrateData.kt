/*
 * Runs the CarFusionDataManager handler for each data type whose flag is set, in a fixed order:
 * Bluetooth keys, car control, NFC keys, then private NFC keys.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.fusion.containsFlag

suspend fun migrateData(
    dataTypeFlag: FlagValue<FusionFlag>,
    carFusionDataManager: CarFusionDataManager
) {
    // The checks are independent, so one flag value holding several types runs several handlers in
    // sequence.
    if (dataTypeFlag.containsFlag(FusionFlag.BluetoothCarKeyFlag)) {
        carFusionDataManager.autoHandleBluetoothKeys()
    }
    if (dataTypeFlag.containsFlag(FusionFlag.CarControlFlag)) {
        carFusionDataManager.autoHandleCarControl()
    }
    if (dataTypeFlag.containsFlag(FusionFlag.NfcCarKeyFlag)) {
        carFusionDataManager.autoHandleNfcKeys()
    }
    if (dataTypeFlag.containsFlag(FusionFlag.PrivateNfcCarKeyFlag)) {
        carFusionDataManager.autoHandleNfcPrivates()
    }
}
