/*
 * Extension helpers that convert between hex strings and byte arrays, and that check whether a
 * key's Bluetooth authentication status equals 1.
 */
package com.oplus.carlink.data.torderen

@OptIn(ExperimentalStdlibApi::class)
fun String.hexToBytes(): ByteArray = hexToByteArray()

@OptIn(ExperimentalStdlibApi::class)
fun ByteArray.bytesToHex(): String {
    return toHexString()
}

suspend fun ByteArray.isTORDERENBluetoothConnected(): Boolean {
    return TORDERENDigitalKeyManager.getKeyBleAuthStatus(this) == 1
}
