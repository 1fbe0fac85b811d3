package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.fusion.containsFlag

/**
 * Keeps a record when at least one data kind named in dataTypeFlag has non-null data on it.
 */
internal class ConnectedDataFilter(
    private val dataTypeFlag: FlagValue<FusionFlag>
) :
    (CarFusionData) -> Boolean {

    override fun invoke(carFusionData: CarFusionData): Boolean {
        // Each kind is tested separately with containsFlag, so a combined flag accepts a record
        // carrying any one of its kinds. If no kind is contained, the result is false.
        return (containsFlag(dataTypeFlag, FusionFlag.CarConnectFlag) && carFusionData.carConnectData != null) || (containsFlag(
            dataTypeFlag,
            FusionFlag.CarControlFlag
        ) && carFusionData.carControlData != null) || (containsFlag(
            dataTypeFlag, FusionFlag.BluetoothCarKeyFlag
        ) && carFusionData.bluetoothCarKeyData != null) || (containsFlag(
            dataTypeFlag,
            FusionFlag.NfcCarKeyFlag
        ) && carFusionData.nfcCarKeyData != null) || (containsFlag(
            dataTypeFlag,
            FusionFlag.PrivateNfcCarKeyFlag
        ) && carFusionData.privateNfcCarKeyData != null)
    }
}
