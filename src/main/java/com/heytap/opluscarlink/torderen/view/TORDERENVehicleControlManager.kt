package com.heytap.opluscarlink.torderen.view

import android.content.Context
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.oplus.carlink.data.torderen.TORDERENDigitalKeyManager
import com.oplus.carlink.data.torderen.hexToBytes
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.ControlType
import com.oplus.carlink.domain.exception.ApiException
import com.oplus.carlink.domain.utils.LogUtils2

/**
 * Binds the car behind a TORDEREN digital key for car control: the car is stored as a TORDEREN
 * car, with the key id as its car id, and becomes the current car.
 */
object TORDERENVehicleControlManager {
    private const val TAG = "TORDERENVehicleControlManager"

    /**
     * Throws ApiException 22205 when the key has no vehicle profile or the car cannot be stored.
     */
    suspend fun bindVehicle(context: Context, keyId: String): CarInfo {
        val profile = TORDERENDigitalKeyManager.getVehicleProfile(keyId.hexToBytes())
            ?: throw ApiException(22205, "no vehicle profile", keyId.length.toString())
        val carInfo = CarInfo(null, keyId, profile.vehicleModel).apply {
            // No company stands behind a key car (the router opens its detail with company ""); the
            // car table needs one.
            companyId = ""
            controlType = ControlType.TORDEREN.type
            typeName = profile.vehicleModel
            // the car's model, which its fusion data (autoBind) takes as the model
            typeCode = profile.vehicleModel
            image = profile.cardImgResId
            powerType = profile.powerType.toString()
        }
        if (!CarStateManager.instance.addCarInfoToDb(carInfo)) {
            throw ApiException(22205, "car not stored", "")
        }
        LogUtils2.logInfo(TAG, "bindVehicle: bound ${carInfo.controlType} car")
        return carInfo
    }
}
