package com.oplus.carlink.domain.utils

import java.util.Locale

object BluetoothAddressUtils {
    /**
     * Bluetooth MAC addresses are stored upper case ("aa:bb:cc:dd:ee:ff" becomes
     * "AA:BB:CC:DD:EE:FF"), the form BluetoothAdapter accepts. Null stays null.
     */
    @JvmStatic
    fun formatAddress(address: String?): String? = address?.uppercase(Locale.ROOT)

    /**
     * An id or address as written to the log: the middle is hidden, keeping at most three
     * characters at each end ("1234567890" becomes "123****890"). Six or fewer characters are all
     * hidden.
     */
    @JvmStatic
    fun mask(value: String?): String {
        if (value.isNullOrEmpty()) return ""
        if (value.length <= 6) return "*".repeat(value.length)
        return value.take(3) + "*".repeat(value.length - 6) + value.takeLast(3)
    }
}
