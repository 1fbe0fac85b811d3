/*
 * Ends loading and publishes fusion data alone, leaving car info and status unchanged.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import com.oplus.carlink.domain.entity.fusion.CarFusionData

private fun CarControlDetailViewModel.updateFusionWithoutLogin(carFusionData: CarFusionData) {
    loadingLiveData.value = false
    // This is set before loadedLiveData, so observers woken by the loaded flag can already read
    // this data.
    carFusionLiveData.value = carFusionData
    loadedLiveData.value = true
}
