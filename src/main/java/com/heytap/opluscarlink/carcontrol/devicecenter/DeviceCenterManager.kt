/*
 * Keeps the device list of the devices SDK in step with the car data held by CarFusionDataManager.
 * suspendUpdateDevice handles one car: it skips cars with neither connect nor control data, sends
 * cars from another account to removeDevice, and otherwise finds or creates the DeviceInfo before
 * updating it. updateAllDevice pairs existing DeviceInfo entries with the current account's cars
 * by device id, then updates, removes or creates each pair. onControlResultBlock attaches a
 * message to the device of a failed control.
 */
package com.heytap.opluscarlink.carcontrol.devicecenter

import android.os.Binder
import com.heytap.opluscarlink.carcontrol.fusion.CarFusionDataManager
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.domain.entity.control.ControlResult
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.utils.LogUtils2.logDebug
import com.oplus.carlink.domain.utils.LogUtils2.logDebugWithThrowable
import com.oplus.mydevices.sdk.DeviceInfoManager
import com.oplus.mydevices.sdk.device.DeviceInfo
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

internal class DeviceCenterManager {

    private val deviceDataBuilder by lazy { DeviceInfoDataBuilder() }
    private val deviceInfoManager by lazy { DeviceInfoManagerHelper() }
    private val mLastCarInformationMap: ConcurrentHashMap<String, Any> by lazy { ConcurrentHashMap() }

    private suspend fun onControlResultBlock(code: Int, msg: String, controlResult: ControlResult, carId: String) {
        // 添加消息
        val list = CarFusionDataManager.getAllCarFusionDataList()
        // singleOrNull yields null when no car or more than one car has this carId, so an
        // ambiguous carId adds no message.
        val localDevice = list.filter { it.carControlData?.carId == carId }.singleOrNull()
        // Only failures, meaning a non-zero code with a non-empty message, produce a message.
        if (code != 0 && !msg.isNullOrEmpty() && localDevice != null) {
            deviceDataBuilder.addMsgWhenOnControlResult(localDevice.deviceId.toString(), code, controlResult, msg)
        }
    }

    private suspend fun suspendUpdateDevice(carFusionData: CarFusionData) {
        // 没有设备或者控制数据，不更新
        if (carFusionData.carConnectData == null &&
            carFusionData.carControlData == null
        ) {
            logDebug(
                TAG, "addDevice deviceId ${carFusionData.deviceId} carConnectData is null or carControlData is null"
            )
            return
        }
        // ssoId对不上也不更新，不更新意味着需要删除已有的
        val currentSsoId = CarFusionDataManager.getSsoId()
        // Two null ssoIds compare equal and pass this check, but a null on just one side counts as
        // a mismatch.
        if (carFusionData.ssoId != currentSsoId) { // any null
            logDebug(TAG, "addDevice deviceId ${carFusionData.deviceId} => ${carFusionData.ssoId} != $currentSsoId ")
            removeDevice(carFusionData)
            return
        }
        // 找到对应的deviceInfo或创建新的
        val deviceInfo = carFusionData.deviceId.toString().let {
            // The lookup key is the decimal string of the fusion deviceId, so device id 42 is
            // queried as "42". On a miss a new DeviceInfo is built and registered with the SDK.
            deviceInfoManager.queryDeviceById(it)
        } ?: createDeviceInfo(carFusionData).also {
            logDebug(TAG, "updateDevice add ${it.deviceId}")
            // Inside run, this is the token from clearCallingIdentity, so addDevice runs under the
            // process's own identity and the caller's identity is then restored.
            Binder.clearCallingIdentity().run {
                DeviceInfoManager.addDevice(it)
                Binder.restoreCallingIdentity(this)
            }
        }
        // 以carFusionData更新deviceInfo
        updateDeviceInfo(deviceInfo, carFusionData)
        logDebug(TAG, "updateDevice update ${deviceInfo.deviceId}")
    }

    private suspend fun updateAllDevice() {
        try {
            val accountManager = AccountManager.instance
            // On logout, handleLogout runs and no reconciliation happens.
            if (!accountManager.isLogin()) {
                handleLogout()
                return
            }
            val deviceInfoList = Binder.clearCallingIdentity().run {
                val list = DeviceInfoManager.getDevices()
                Binder.restoreCallingIdentity(this)
                list
            }
            val ssoId = CarFusionDataManager.getSsoId()
            // This uses the same filter as suspendUpdateDevice: at least one of control or connect
            // data, and the current ssoId.
            val carFusionDataList = CarFusionDataManager.getAllCarFusionDataList().filter {
                ((it.carControlData != null || it.carConnectData != null) && it.ssoId == ssoId)
            }

            // 构建设备和车信息成对的map
            val deviceDataMap = HashMap<String, DeviceData>()
            // Both loops key the map by the device id string, so a DeviceInfo "42" and a car with
            // deviceId 42 share one DeviceData.
            deviceInfoList.forEach { deviceInfo ->
                getDeviceData(deviceInfo.deviceId, deviceDataMap).deviceInfo = deviceInfo
            }
            carFusionDataList.forEach { carFusionData ->
                getDeviceData(carFusionData.deviceId.toString(), deviceDataMap).carFusionData = carFusionData
            }

            deviceDataMap.values.forEach { deviceData ->
                val id1 = deviceData.deviceInfo?.deviceId
                val id2 = deviceData.carFusionData?.deviceId
                logDebug(TAG, "deviceData -> deviceInfo = $id1, carFusionData = $id2")
                // Every map entry is filled by at least one loop, so the both-null case never
                // arises.
                when {
                    deviceData.deviceInfo != null && deviceData.carFusionData != null -> {
                        updateDeviceInfo(deviceData.deviceInfo!!, deviceData.carFusionData!!)
                    }
                    deviceData.deviceInfo != null && deviceData.carFusionData == null -> {
                        deviceInfoManager.removeDeviceInfo(deviceData.deviceInfo!!)
                    }
                    deviceData.deviceInfo == null && deviceData.carFusionData != null -> {
                        createDeviceInfoFromData(deviceData.carFusionData!!)
                    }
                }
            }
        } catch (e: Throwable) {
            // Any failure is logged and swallowed, so the caller sees no exception.
            logDebugWithThrowable(TAG, "updateAllDevice error", e)
        }
    }

    class DeviceData(deviceId: Int) {
        var deviceInfo: DeviceInfo? = null
        var carFusionData: CarFusionData? = null
    }

    companion object {

        private const val TAG = "DeviceCenterManager"

        val instance: DeviceCenterManager by lazy {
            DeviceCenterManager()
        }

        fun getDeviceData(deviceId: String, deviceDataMap: HashMap<String, DeviceData>): DeviceData {
            // On the first sight of an id, getOrPut stores an empty DeviceData that the loops
            // above then fill.
            return deviceDataMap.getOrPut(deviceId) { DeviceData(0) }
        }
    }
}
