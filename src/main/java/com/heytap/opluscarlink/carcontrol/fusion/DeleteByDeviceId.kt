/*
 * Removes the data kinds named by a flag set from one device's car fusion record. When the
 * car-connect flag is included, it first strips car-connect data from other devices bound to the
 * same car. Then, inside a transaction, it builds the record with the chosen slots cleared, saves
 * or deletes it, and may notify deleted listeners.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.fusion.FusionFlag.BluetoothCarKeyFlag
import com.oplus.carlink.domain.entity.fusion.FusionFlag.CarConnectFlag
import com.oplus.carlink.domain.entity.fusion.FusionFlag.CarControlFlag
import com.oplus.carlink.domain.entity.fusion.FusionFlag.NfcCarKeyFlag
import com.oplus.carlink.domain.entity.fusion.FusionFlag.PrivateNfcCarKeyFlag
import com.oplus.carlink.domain.entity.fusion.allDataFlag
import com.oplus.carlink.domain.entity.fusion.containsFlag
import com.oplus.carlink.domain.entity.fusion.isSameValue
import com.oplus.carlink.domain.utils.LogUtils2
import renvanix.copyWith
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private suspend fun CarFusionDataManager.deleteByDeviceId(
    deviceId: Int,
    dataTypeFlag: FlagValue<FusionFlag>,
    isNeedNotifyDelete: Boolean
) {
    // An unknown device id ends the call with nothing changed.
    val carFusionData = getCarFusionData(deviceId) ?: return
    if (dataTypeFlag.containsFlag(CarConnectFlag)) {
        // Other devices bound to the same car lose their car-connect data as well
        val existList = getAllCarFusionDataList()
            .filter {
                // Matches by the carId in the connect aggregation data, so if this record has no
                // connect data, only other records whose connect carId is also null match.
                it.carConnectData != null &&
                        it.carConnectData?.aggregationData?.carId == carFusionData.carConnectData?.aggregationData?.carId &&
                        it.deviceId != carFusionData.deviceId
            }
        LogUtils2.logDebugLong("CarFusionDataManager", "dataTypeFlag: $dataTypeFlag => $existList")
        existList.forEach {
            delete(it, CarConnectFlag)
        }
    }

    // A negative deviceId leaves this record untouched, even though other devices were already
    // cleared above.
    withTransaction {
        if (carFusionData.deviceId >= 0) {
            val isRealDelete = true

            // Each slot whose flag is in dataTypeFlag becomes null and the rest carry over; with
            // only CarControlFlag and NfcCarKeyFlag set, carControlData and nfcCarKeyData are
            // dropped while connect, Bluetooth key and private NFC key data stay.
            val newCarFusionData = carFusionData.copyWith(
                carConnectData = if (dataTypeFlag.containsFlag(CarConnectFlag)) {
                    null
                } else {
                    carFusionData.carConnectData
                },
                carControlData = if (dataTypeFlag.containsFlag(CarControlFlag)) {
                    null
                } else {
                    carFusionData.carControlData
                },
                bluetoothCarKeyData = if (dataTypeFlag.containsFlag(BluetoothCarKeyFlag)) {
                    null
                } else {
                    carFusionData.bluetoothCarKeyData
                },
                nfcCarKeyData = if (dataTypeFlag.containsFlag(NfcCarKeyFlag)) {
                    null
                } else {
                    carFusionData.nfcCarKeyData
                },
                privateNfcCarKeyData = if (dataTypeFlag.containsFlag(PrivateNfcCarKeyFlag)) {
                    null
                } else {
                    carFusionData.privateNfcCarKeyData
                },
            )
            LogUtils2.logDebugLong(
                "CarFusionDataManager",
                "newCarFusionData $isRealDelete -> $newCarFusionData; " +
                        "carFusionData $isRealDelete -> $carFusionData"
            )
            // Stored state changes only when deleteRealData on the original record returns true;
            // otherwise nothing is saved, deleted or announced.
            if (!isRealDelete || deleteRealData(dataTypeFlag, carFusionData)) {
                // A record that isEmptyCarData reports as empty is removed rather than saved.
                if (newCarFusionData.isEmptyCarData()) {
                    deleteCarFusionData(newCarFusionData)
                } else {
                    insertOrCreateCarFusionData(newCarFusionData)
                }
                if (isRealDelete) {
                    try {
                        // Listeners are told when every data type was requested or the caller
                        // asked for it, and they receive the record as it was before clearing.
                        if (dataTypeFlag.isSameValue(allDataFlag) || isNeedNotifyDelete) {
                            CoroutineScope(Dispatchers.IO).launch {
                                deletedListeners.forEach { it(carFusionData) }
                            }
                        }
                    } catch (e: Throwable) {
                        LogUtils2.logErrorWithThrowable(
                            "CarFusionDataManager",
                            "delete carFusionData failed",
                            e
                        )
                    }
                }
            }
        }
    }
}
