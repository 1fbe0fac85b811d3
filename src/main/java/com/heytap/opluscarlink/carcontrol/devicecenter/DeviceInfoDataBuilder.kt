/*
 * Builds the JSON the device center shows for one car from a state produced by
 * DeviceInfoStateProcessor, a fresh control message from DeviceInfoMsgProcessor, the company image
 * and formatted mileages. The builder is also the message processor's callback. When a message
 * expires, it reloads the car's fusion data and passes it to deviceCenterManager.updateDevice.
 */
package com.heytap.opluscarlink.carcontrol.devicecenter

import com.heytap.opluscarlink.carcontrol.export.BatteryInfo2
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.PowerType
import com.oplus.carlink.domain.entity.devicecenter.DeviceInfoData
import com.oplus.carlink.domain.entity.devicecenter.DeviceInfoMsg
import com.oplus.carlink.domain.entity.export.ExportCarStatus
import com.oplus.carlink.domain.utils.LogUtils2
import app.cache.JsonCacheManager
import com.heytap.opluscarlink.carcontrol.fusion.CarFusionDataManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DeviceInfoDataBuilder(private val deviceCenterManager: DeviceCenterManager) :
    DeviceInfoMsgProcessor.MessageCallback {
    private val stateProcessor: DeviceInfoStateProcessor by lazy {
        DeviceInfoStateProcessor()
    }

    private val msgProcessor: DeviceInfoMsgProcessor by lazy {
        // Created on first use with this builder as its callback, so expiry reports come back to
        // onMessageExpired.
        DeviceInfoMsgProcessor(this)
    }

    override fun onMessageExpired(carId: String) {
        // The device centre's car id is the fusion record's device id.
        CoroutineScope(Dispatchers.Default).launch {
            CarFusionDataManager.getCarFusionData(carId.toInt())?.let { deviceCenterManager.updateDevice(it) }
        }
    }

    fun buildDeviceInfoData(info: CarInfo, status: ExportCarStatus): String {
        val state = stateProcessor.buildDeviceInfoState(status)
        val controlMessage = msgProcessor.getMessage(info.carId)
        // An expired, missing or empty message leaves the message field null. Otherwise the
        // message is wrapped with 0 as the first value.
        val message = if (!controlMessage.isNullOrEmpty()) DeviceInfoMsg(0, controlMessage) else null
        val imageUrl = CarStateManager.getInstance().getCompanyInfo(info.companyId)?.companyImg
        // Only a hybrid keeps separate battery and oil ranges. Pure electric and any other type
        // report 0 for both, e.g. total 320.0 gives (0, 0, 320.0).
        val batteryInfo = when (PowerType.parse(info.powerType)) {
            PowerType.PURE_ELECTRIC -> BatteryInfo2(0.0f, 0.0f, status.totalEnduranceMileage)
            PowerType.OIL_ELECTRIC_HYBRID -> BatteryInfo2(
                status.batteryEnduranceMileage,
                status.oilEnduranceMileage,
                status.totalEnduranceMileage
            )
            else -> BatteryInfo2(0.0f, 0.0f, status.totalEnduranceMileage)
        }
        // All three mileages pass through formatMileage, and the fifth value is always false here.
        val data =
            DeviceInfoData(
                ExportCarStatus.formatMileage(batteryInfo.batteryEnduranceMileage),
                ExportCarStatus.formatMileage(batteryInfo.oilEnduranceMileage),
                ExportCarStatus.formatMileage(batteryInfo.totalEnduranceMileage),
                imageUrl,
                false,
                state,
                message
            )
        LogUtils2.logDebugLong(TAG, "getDeviceInfoData $data")
        return JsonCacheManager.toJson(data)
    }

    companion object {
        private const val TAG = "DeviceInfoDataBuilder"
    }
}
