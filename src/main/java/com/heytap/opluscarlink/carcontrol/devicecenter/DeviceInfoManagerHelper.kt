/*
 * Reads and removes device-center entries through the DeviceInfoManager store, with the Binder
 * calling identity cleared around each operation. Removal runs in order. It revokes icon URI
 * grants, deletes the row by device id, notifies repository observers, then queues a card-removed
 * task on the SDK executor. Most failures along the way are logged and do not stop the later
 * steps.
 */
package com.heytap.opluscarlink.carcontrol.devicecenter

import android.net.Uri
import android.os.Binder
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.mydevices.sdk.DeviceInfoManager
import com.oplus.mydevices.sdk.NotifyCardRemovedTask
import com.oplus.mydevices.sdk.device.DeviceInfo
import com.oplus.mydevices.sdk.utils.LogUtils2 as MyDevicesLogUtils2

object DeviceInfoManagerHelper {

    fun queryDeviceById(deviceId: String): DeviceInfo? {
        LogUtils2.logDebugLong("DeviceInfoManagerInstance", "queryDeviceById:$deviceId")
        // Clearing the identity makes the store query run as this process rather than as the
        // incoming IPC caller. The identity is restored right after.
        val identity = Binder.clearCallingIdentity()
        val result = DeviceInfoManager.store?.queryDevice(deviceId)
        Binder.restoreCallingIdentity(identity)
        LogUtils2.logDebugLong("DeviceInfoManagerInstance", "result:$result")
        return result
    }

    fun removeDeviceInfo(deviceInfo: DeviceInfo) {
        LogUtils2.logDebugLong("DeviceInfoManagerInstance", "remove deviceInfo:$deviceInfo")
        val identity = Binder.clearCallingIdentity()
        MyDevicesLogUtils2.debug("DeviceInfoManager", "remove device: $deviceInfo")
        // Only content: icons can carry URI grants to revoke. An icon string that fails to parse
        // is skipped without logging.
        if (deviceInfo.iconUrl.startsWith("content:")) {
            val context = DeviceInfoManager.context
            var uri: Uri? = null
            try {
                uri = Uri.parse(deviceInfo.iconUrl)
            } catch (e: Exception) {
            }
            if (uri != null) {
                // Revoke read access on the icon URI from the device-center apps.
                try {
                    // If one revoke throws, the revokes after it are skipped and only an error is
                    // logged. Deletion still goes ahead.
                    context?.revokeUriPermission("com.heytap.mydevices", uri, 1)
                    context?.revokeUriPermission("com.android.launcher", uri, 1)
                    context?.revokeUriPermission("com.coloros.assistantscreen", uri, 1)
                } catch (e: Exception) {
                    MyDevicesLogUtils2.error("UriPermissionUtils", "revoke error ! " + e.message)
                }
            }
        }
        val store = DeviceInfoManager.store
        if (store != null) {
            val repository = store.repository
            if (repository != null) {
                val selectionArgs = arrayOf(deviceInfo.deviceId)
                try {
                    // Deletes every row whose device_id matches. The count is only logged, and any
                    // Throwable is caught so notification still runs.
                    val deleted = repository.getResolver().delete(repository.uri, "device_id = ?", selectionArgs)
                    MyDevicesLogUtils2.debug("DeviceRepositoryImpl", "delete devices $deleted")
                } catch (e: Throwable) {
                    MyDevicesLogUtils2.error("DeviceRepositoryImpl", "remove error!")
                }
            }
            // Runs whenever a repository exists, even after a failed delete.
            repository?.notifyChange2()
        }
        val deviceIds = listOf(deviceInfo.deviceId)
        if (deviceIds.isEmpty()) {
            MyDevicesLogUtils2.logWarning("DeviceInfoManager", "current list is empty!")
        } else {
            // The removal notice runs asynchronously on the SDK executor, so it may complete after
            // this method returns.
            DeviceInfoManager.executor.execute(NotifyCardRemovedTask(deviceIds))
        }
        Binder.restoreCallingIdentity(identity)
        LogUtils2.logDebugLong("DeviceInfoManagerInstance", "removed deviceInfo:$deviceInfo")
    }
}
