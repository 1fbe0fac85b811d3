/*
 * Enumerates key kinds, each pairing a string type with an integer value.
 */
package com.oplus.carlink.domain.entity.control

enum class CarKeyType(val type: String, val typeValue: Int) {
    /**
     * Shares the "nfc" string with NFC, so only typeValue tells them apart.
     */
    PRIVATE_NFC("nfc", 0),
    NFC("nfc", 1),
    BLUETOOTH("bluetooth", 2),
    CAR_CONTROL("car_control", 3),
    OTHER("other", -1);

    companion object {}
}
