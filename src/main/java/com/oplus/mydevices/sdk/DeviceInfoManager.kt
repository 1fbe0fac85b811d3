/*
 * Process-wide entry point that writes device records through a content provider declared in the
 * app's own package and tells a remote service about added or changed devices. All state lives in
 * the companion, whose init finds the provider authority and builds the DeviceInfoStore; if that
 * fails, store stays null. addDevice and updateDevice each hand off to the other depending on
 * whether the id is already stored. They write through the store or its repository's resolver,
 * then queue notification runnables on one worker thread. Those runnables call back into
 * notifyEvent, which forwards an event code and Bundle to MyDevicesServiceHolder's service.
 */
package com.oplus.mydevices.sdk

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.database.Cursor
import android.os.Bundle
import com.oplus.mydevices.sdk.device.ConnectState
import com.oplus.mydevices.sdk.device.DeviceInfo
import com.oplus.mydevices.sdk.utils.Cryptor
import com.oplus.mydevices.sdk.utils.LogUtils2
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class DeviceInfoManager private constructor() {

    companion object {
        private const val TAG = "DeviceInfoManager"

        /**
         * 单例对象
         */
        @JvmStatic
        val instance: DeviceInfoManager = DeviceInfoManager()

        /**
         * 全局Context
         */
        val context: Context? by lazy {
            // lazy caches the first result even when it is null, and init reads it first, so a
            // context set on MyDevicesServiceHolder after this companion is initialized is never
            // seen here.
            MyDevicesServiceHolder.context
        }

        /**
         * Worker executor
         */
        internal val executor: ExecutorService = Executors.newSingleThreadExecutor()

        /**
         * 设备信息操作接口实现
         */
        val store: DeviceInfoStore?

        fun addDevice(device: DeviceInfo) {
            // An existing record for this id routes to updateDevice, which in turn calls back here
            // only when it finds no record, so with a consistent store each call makes at most one
            // hand-off.
            store?.queryDevice(device.deviceId)?.also {
                // id 存在时
                updateDevice(device)
                return
            }

            LogUtils2.logDebug(TAG, "add device: $device")
            // 通知数据库
            store?.insert2(device)
            // 通知 Remote 有设备添加
            val id = device.deviceId
            // A blank id still reaches insert2 but queues no added event.
            if (id.isNotBlank()) {
                LogUtils2.logInfo(TAG, "notifyCardConnectionAdded.")
                executor.execute(CardAddedRunnable(id))
            } else {
                LogUtils2.logInfo(TAG, "current device id is blank.")
            }
        }

        val devices: List<DeviceInfo> get() {
            val store = store ?: return emptyList()
            val result = ArrayList<DeviceInfo>()
            val impl = store.repository
            if (impl != null) {
                val uri = impl.uri
                var devices: List<DeviceInfo> = emptyList()
                var cursor: Cursor? = null
                try {
                    // Only rows whose authority column equals this provider's authority are read.
                    cursor = impl.getResolver().query(uri, null, "authority = ?", arrayOf(uri.authority), null)
                    LogUtils2.logDebug("DeviceRepositoryImpl", "query count: ${cursor?.count}")
                    // Keyed by device id so that each device is listed once
                    val map = HashMap<String, DeviceInfo>()
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            val info = DeviceRecords.fromJson(DeviceRecords.deviceData(cursor))
                            if (info != null) {
                                // Later rows with the same id overwrite earlier ones: rows A, B
                                // and a second A give two devices, with the second A kept. HashMap
                                // iteration leaves the list order undefined.
                                map[info.deviceId] = info
                            }
                        } while (cursor.moveToNext())
                    }
                    devices = map.values.toList()
                    LogUtils2.logDebug("DeviceRepositoryImpl", "$uri, query list: $devices")
                } catch (e: Exception) {
                    // A failure anywhere in the query logs and returns an empty list rather than a
                    // partial one, because devices is assigned only after the loop completes.
                    LogUtils2.logException("DeviceRepositoryImpl", "query error!", e)
                } finally {
                    cursor?.close()
                }
                result.addAll(devices)
            }
            return result
        }

        fun updateDevice(device: DeviceInfo) {
            val store = store
            val dataInDb: DeviceInfo? = store?.queryDevice(device.deviceId)
            if (dataInDb == null) {
                addDevice(device)
                return
            }
            LogUtils2.logDebug(TAG, "update device: $device")
            if (store != null) {
                val impl = store.repository
                if (impl != null) {
                    val values = ContentValues()
                    // The data JSON is encrypted with the device id through the same call the
                    // 3-to-4 migration uses; the authority column is not touched by an update.
                    val data = Cryptor.codec.encrypt(DeviceRecords.toJson(device), device.deviceId)
                    val mac = DeviceRecords.mac(device.macAddress)
                    values.put("device_id", device.deviceId)
                    values.put("device_mac", mac)
                    values.put("device_data", data.text())
                    try {
                        // An update exception is only logged; notifyChange2 and the events below
                        // still go out.
                        LogUtils2.logDebug(
                            "DeviceRepositoryImpl",
                            "update devices " + impl.getResolver()
                                .update(impl.uri, values, "device_id = ?", arrayOf(device.deviceId))
                        )
                    } catch (e: Exception) {
                        LogUtils2.logException("DeviceRepositoryImpl", "update error", e)
                    }
                }
                impl?.notifyChange2()
            }
            val id = device.deviceId
            if (id.isNotBlank()) {
                LogUtils2.logInfo(TAG, "notifyCardUpdated. : $id")
                executor.execute(NotifyDeviceRemovedTask(id))
            } else {
                LogUtils2.logInfo(TAG, "current device id is blank.")
            }
            // 通知 Remote
            val oldState: ConnectState? = dataInDb.connection?.connectState
            val newState = device.connection?.connectState
            // The comparison uses the record read before the write. For example, a stored state
            // together with a new connection of null counts as a change and is sent as
            // DISCONNECTED.
            if (oldState != newState) {
                val deviceId = device.deviceId
                val currentState = device.connection?.connectState ?: ConnectState.DISCONNECTED
                if (deviceId.isNotBlank()) {
                    LogUtils2.logInfo(TAG, "notifyCardConnectionChanged.")
                    executor.execute(ConnectionChangedRunnable(deviceId, currentState))
                } else {
                    LogUtils2.logInfo(TAG, "current device id is blank.")
                }
            }
        }

        fun notifyEvent(instance: DeviceInfoManager, i: Int, data: Bundle?) {
            LogUtils2.logInfo(TAG, "notify event call: $i")
            try {
                // A missing service or a null reply becomes Unit only for the log line; exceptions
                // from the remote call are caught here, so the worker thread never sees them.
                val result: Any = MyDevicesServiceHolder.service()?.call(i, data) ?: run {
                    LogUtils2.logInfo(TAG, "call with result null!")
                    Unit
                }
                LogUtils2.logInfo(TAG, "result with: $result")
            } catch (e: Exception) {
                LogUtils2.logException(TAG, "remote call removed error", e)
            }
        }

        init {
            // Looks for content providers in this app's own package that handle the action, with
            // metadata, and takes the first match's ProviderInfo; a null context or no match gives
            // null.
            val providerInfo: ProviderInfo? = context.run {
                if (this == null) {
                    LogUtils2.logInfo("Utils", "context is null!")
                    null
                } else {
                    val query = Intent("oplus.devicecards.action.DEVICE_INFO")
                    query.setPackage(packageName)
                    @SuppressLint("QueryPermissionsNeeded")
                    val resolveInfo: MutableList<ResolveInfo>? =
                        packageManager?.queryIntentContentProviders(query, PackageManager.GET_META_DATA)
                    if (!resolveInfo.isNullOrEmpty()) {
                        resolveInfo[0].providerInfo
                    } else {
                        null
                    }
                }
            }
            // [Uri]的authority
            val authority = providerInfo?.authority
            val context = context
            // The provider, a non-blank authority and a context must all be present to build the
            // store; otherwise store is null and the log records the authority and whether the
            // context was missing.
            if (providerInfo != null && !authority.isNullOrBlank() && context != null) {
                store = DeviceInfoStore(context, authority)
                LogUtils2.logInfo(TAG, "init device info manager success.")
            } else {
                store = null
                LogUtils2.logWarning(
                    TAG,
                    "get device repository error! ${providerInfo?.authority}, ${context == null}"
                )
            }
        }
    }
}
