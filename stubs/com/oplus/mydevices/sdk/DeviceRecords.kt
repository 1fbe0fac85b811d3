// Stand-in for the my-devices SDK's record helpers that the copy calls under shrunk names (cursor column
// reads, the DeviceInfo JSON form, the stored forms of device_data and device_mac).
package com.oplus.mydevices.sdk

import android.database.Cursor
import com.google.gson.GsonBuilder
import com.oplus.mydevices.sdk.device.DeviceInfo
import com.oplus.mydevices.sdk.utils.Cryptor
import com.oplus.mydevices.sdk.utils.LogUtils2

internal object DeviceRecords {
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

    fun toJson(deviceInfo: DeviceInfo): String = gson.toJson(deviceInfo)

    fun fromJson(json: String?): DeviceInfo? = try {
        if (json.isNullOrBlank()) null else gson.fromJson(json, DeviceInfo::class.java)
    } catch (e: Exception) {
        LogUtils2.logError("DeviceRecords", "json parse error! ${e.message}")
        null
    }

    fun string(cursor: Cursor, column: String): String? {
        val index = cursor.getColumnIndex(column)
        return if (index < 0 || cursor.isNull(index)) null else cursor.getString(index)
    }

    /** The cipher text and IV of a stored "<cipher>|IV|<iv>" value. */
    fun split(value: String?): Cryptor.CipherData {
        val parts = (value ?: "").split("|IV|")
        return Cryptor.CipherData(parts.first(), parts.last())
    }

    /** The device record of the cursor's row: device_data decrypted with the row's device_id. */
    fun deviceData(cursor: Cursor): String? {
        val data = string(cursor, "device_data") ?: return null
        return Cryptor.codec.decrypt(split(data), string(cursor, "device_id"))
    }

    /** The stored form of a MAC address. */
    fun mac(macAddress: String?): String = Cryptor.codec.encrypt(macAddress, null).text()
}
