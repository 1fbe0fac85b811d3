/*
 * Forwards fusion-data changes into the detail view model, but only for the device that view model
 * currently shows.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import com.heytap.opluscarlink.carcontrol.fusion.CarFusionDataManager
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.utils.LogUtils2

class CarFusionDataUpdateListener(private val viewModel: CarControlDetailViewModel) : CarFusionDataManager.CarFusionDataListener {

    override fun onCarFusionDataChanged(carFusionData: CarFusionData) {
        // An empty LiveData gives a null deviceId, so updates are dropped then. postValue allows
        // this callback to run on any thread.
        if (viewModel.carFusionDataLiveData.value?.deviceId == carFusionData.deviceId) {
            LogUtils2.logDebugLong("CarControlDetailViewModel", "mUpdateCarFusionData:$carFusionData")
            viewModel.carFusionDataLiveData.postValue(carFusionData)
        }
    }
}
