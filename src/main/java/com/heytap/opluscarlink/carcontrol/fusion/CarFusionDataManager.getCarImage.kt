/*
 * Resolves a car image string for a device in three stages: the fusion entry's own non-empty
 * image, then a matching stored car-info image, then a content URI for the local OCar file.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import androidx.core.content.FileProvider
import app.CarStatusUtils.applicationContext

suspend fun CarFusionDataManager.getCarImage(deviceId: Int): String? {
    // Null is returned only for an unknown device; past this point some string is always returned.
    val carFusionData = getCarFusionData(deviceId) ?: return null
    carFusionData.getCarImage().takeIf { image ->
        image.isNotEmpty()
    }?.let {
        return it
    }
    carFusionData.carControlData?.let { carControlData ->
        carInfoDbUseCase.getCarInfoList()
            .firstOrNull { carInfo ->
                carInfo.ssoid == (carFusionData.ssoId ?: "") && carInfo.carId == carControlData.carId
                        && carInfo.companyId == carControlData.companyId
            }?.image?.let {
                return it
            }
    }
    // No image found so far: fall back to the local OCar file
    val appContext = applicationContext
    val ocarSingleCar = loadOCarFile(appContext)
    // The authority must match a FileProvider declared for the app, otherwise getUriForFile
    // throws.
    return FileProvider.getUriForFile(
        appContext,
        "com.heytap.opluscarlink.fileprovider",
        ocarSingleCar
    ).toString()
}
