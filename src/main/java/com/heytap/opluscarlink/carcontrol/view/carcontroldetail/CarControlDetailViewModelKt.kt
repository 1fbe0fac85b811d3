/*
 * Reads the view model's current LiveData values without observing them, so each getter returns
 * null until its LiveData has been given a value.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import com.heytap.opluscarlink.carcontrol.viewmodel.CarControlDetailViewModel
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.fusion.CarFusionData

fun CarControlDetailViewModel.getCarFusionData(): CarFusionData? {
    return carFusionDataLiveData.value
}

fun CarControlDetailViewModel.getCarInfo(): CarInfo? {
    // Null both when no value has been set and when the held value's carInfo is null.
    return carInfoLiveData.value?.carInfo
}

fun CarControlDetailViewModel.getModeState(): CarControlDetailViewModel.CarStatusInfo? {
    return carStatusLiveData.value
}
