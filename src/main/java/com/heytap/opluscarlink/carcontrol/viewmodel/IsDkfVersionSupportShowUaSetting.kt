/*
 * Requests the car's info, and UaSettingCallback turns the reply into uaSettingLiveData; nothing
 * is returned here.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import com.heytap.opluscarlink.CarLinkCarControlCenter
import com.oplus.carlink.domain.entity.control.CarInfo

fun CarControlDetailViewModel.isDkfVersionSupportShowUaSetting(carInfo: CarInfo) {
    CarLinkCarControlCenter.requestCarInfo(carInfo.carId, UaSettingCallback(this))

}
