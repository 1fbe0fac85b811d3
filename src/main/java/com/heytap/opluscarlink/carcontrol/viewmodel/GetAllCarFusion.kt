/*
 * Loads all car fusion entries and posts to changeCarFusionListLiveData only those of the
 * signed-in account.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.domain.utils.LogUtils2

suspend fun CarControlDetailViewModel.getAllCarFusion() {
    LogUtils2.logDebugLong("CarControlDetailViewModel", "getAllCarFusion")
    val ssoId: String = AccountManager.getInstance().getSsoid()
    // An entry stays only if it has control or connect data and its ssoId matches; an empty list
    // is still posted.
    changeCarFusionListLiveData.postValue(carFusionDataUseCase.getAllCarFusionDataList().filter {
        (it.carControlData != null || it.carConnectData != null) && (it.ssoId == ssoId)
    })
}
