/*
 * Predicate that keeps records carrying data for at least one flag contained in the configured
 * type flag.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.fusion.containsFlag

internal class ConnectedDataFilter(
    private val dataTypeFlag: FlagValue<FusionFlag>
) :
    (CarFusionData) -> Boolean {

    override fun invoke(carFusionData: CarFusionData): Boolean {
        // Each clause pairs one flag with its data section. Example: with CarControlFlag and
        // NfcCarKeyFlag set, a record holding only nfc key data passes, and one holding only
        // bluetooth key data fails.
        return (dataTypeFlag.containsFlag(FusionFlag.CarConnectFlag) && carFusionData.carConnectData != null) || (dataTypeFlag.containsFlag(FusionFlag.CarControlFlag
        ) && carFusionData.carControlData != null) || (dataTypeFlag.containsFlag(FusionFlag.BluetoothCarKeyFlag
        ) && carFusionData.bluetoothCarKeyData != null) || (dataTypeFlag.containsFlag(FusionFlag.NfcCarKeyFlag
        ) && carFusionData.nfcCarKeyData != null) || (dataTypeFlag.containsFlag(FusionFlag.PrivateNfcCarKeyFlag
        ) && carFusionData.privateNfcCarKeyData != null)
    }
}
