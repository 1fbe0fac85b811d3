/*
 * Passes a deletion event to the screen only when it is for the car being shown, and drops it if
 * no fusion data is loaded yet.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import com.oplus.carlink.domain.entity.fusion.CarFusionData

internal fun CarControlDetailViewModel.observerDeleteCarFusionData(carFusionData: CarFusionData) {
    carFusionLiveData.value?.let {
        if (it.deviceId == carFusionData.deviceId) {
            carFusionDataForDeleteLiveData.postValue(carFusionData)
        }
    }
}
