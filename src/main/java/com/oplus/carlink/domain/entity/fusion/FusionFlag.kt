/*
 * Defines single-bit feature flags for the fusion flag family, so several can be combined with
 * bitwise OR without overlap.
 */
package com.oplus.carlink.domain.entity.fusion

sealed class FusionFlag(override val value: Int) : FlagValue<FusionFlag> {
    /**
     * Values are 1, 2, 4, 8 and 16; a new flag needs the next unused shift.
     */
    data object CarConnectFlag : FusionFlag(1 shl 0)

    // 车控
    data object CarControlFlag : FusionFlag(1 shl 1)

    // 蓝牙车钥匙
    data object BluetoothCarKeyFlag : FusionFlag(1 shl 2)

    // Nfc车钥匙
    data object NfcCarKeyFlag : FusionFlag(1 shl 3)

    // 安全NFC 车钥匙
    data object PrivateNfcCarKeyFlag : FusionFlag(1 shl 4)
}
