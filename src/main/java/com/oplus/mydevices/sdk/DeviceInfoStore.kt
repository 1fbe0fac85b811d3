/*
 * Reads and writes device records through a content provider whose authority is the deviceId given
 * at construction. queryDevice finds one row by device id and decodes its stored data through
 * DeviceRecords. insert2 turns a DeviceInfo into an encrypted row, inserts it and then asks the
 * repository to notify a change. Both methods skip all provider work when repository is null.
 */
package com.oplus.mydevices.sdk

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.oplus.mydevices.sdk.device.DeviceInfo
import com.oplus.mydevices.sdk.internal.DeviceRepositoryImpl
import com.oplus.mydevices.sdk.utils.Cryptor
import com.oplus.mydevices.sdk.utils.LogUtils2

/**
 * @description: 数据查询
 */
class DeviceInfoStore(context: Context, val deviceId: String) {

    /**
     * The URI is built from the constructor's deviceId, which serves as the provider authority,
     * not from the id that a query searches for.
     */
    private val mUri: Uri? by lazy {
        Uri.parse("content://$deviceId/device_info_table_new")
    }

    /**
     * Reading mUri here forces the lazy URI to be computed during construction.
     */
    val repository: DeviceRepositoryImpl? = mUri?.let { DeviceRepositoryImpl(context, it) }

    fun queryDevice(deviceId: String): DeviceInfo? {
        val repositoryImpl = repository
        var deviceInfo: DeviceInfo? = null
        if (repositoryImpl != null) {
            var cursor: Cursor? = null
            try {
                // Rows are matched by the method's own deviceId argument.
                cursor = repositoryImpl.getResolver().query(repositoryImpl.uri, null, "device_id = ?", arrayOf(deviceId), null)
                val count = cursor?.count
                LogUtils2.logDebug("DeviceRepositoryImpl", "query count: $count")
                // Only the first matching row is decoded. Any error is logged and the method
                // returns null.
                if (cursor != null && cursor.moveToFirst()) {
                    deviceInfo = DeviceRecords.fromJson(DeviceRecords.deviceData(cursor))
                }
            } catch (e: Throwable) {
                LogUtils2.logException("DeviceRepositoryImpl", "query one error", e)
            } finally {
                cursor?.close()
            }
        }
        return deviceInfo
    }

    fun insert2(deviceInfo: DeviceInfo) {
        val repositoryImpl = repository
        if (repositoryImpl != null) {
            val values = ContentValues()
            val json = DeviceRecords.toJson(deviceInfo)
            // The cipher text depends on both the JSON and the device id passed to Cryptor.
            val cipherText = Cryptor.encode(json, deviceInfo.deviceId)
            val mac = DeviceRecords.mac(deviceInfo.macAddress)
            values.put("device_id", deviceInfo.deviceId)
            values.put("device_mac", mac)
            val uri = repositoryImpl.uri
            values.put("authority", uri.authority)
            values.put("device_data", cipherText.serialize())
            try {
                val insertedUri = repositoryImpl.getResolver().insert(uri, values)
                LogUtils2.logDebug("DeviceRepositoryImpl", "insert uri: $insertedUri")
            } catch (e: Throwable) {
                LogUtils2.logError("DeviceRepositoryImpl", "insert error")
            }
        }
        // This runs whenever a repository exists, even after a failed insert.
        repositoryImpl?.notifyChange2()
    }
}
