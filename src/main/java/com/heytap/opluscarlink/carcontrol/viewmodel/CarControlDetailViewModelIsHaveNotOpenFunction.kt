/*
 * Decides whether a car's fusion data still lacks a function that the given companies offer. Each
 * of five data slots is paired with one FusionFlag, and a slot counts only when it is null and at
 * least one company's dataType carries that flag. The checks run in order and stop at the first
 * hit, and an empty company list yields false.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.Company
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.fusion.containsFlag
import com.oplus.carlink.domain.entity.fusion.Flags

// True when a company offers a function whose data is still missing from the fusion data.
private fun isHaveNotOpenFunction(data: CarFusionData, companies: List<Company>) =
    (data.carControlData == null && companies.any { Flags<FusionFlag>(it.dataType).containsFlag(FusionFlag.CarControlFlag) }) ||
            (data.nfcCarKeyData == null && companies.any { Flags<FusionFlag>(it.dataType).containsFlag(FusionFlag.NfcCarKeyFlag) }) ||
            (data.privateNfcCarKeyData == null && companies.any {
                Flags<FusionFlag>(it.dataType).containsFlag(FusionFlag.PrivateNfcCarKeyFlag)
            }) ||
            (data.bluetoothCarKeyData == null && companies.any {
                Flags<FusionFlag>(it.dataType).containsFlag(FusionFlag.BluetoothCarKeyFlag)
            }) ||
            (data.carConnectData == null && companies.any {
                Flags<FusionFlag>(it.dataType).containsFlag(FusionFlag.CarConnectFlag)
            })
