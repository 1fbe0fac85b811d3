/*
 * Handles a clicked common function. The connect-to-OCar action is handled here and returns 0. Any
 * other action goes to the fusion data use case, and its result is returned.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import com.oplus.carlink.domain.entity.fusion.AbilityData
import com.oplus.carlink.domain.entity.fusion.ConnectionStatus

internal suspend fun DetailCarControlPresenter.handleAbilityAction(action: String, carAbilityData: AbilityData): Int {
    if (action == "ocar_action_to_connect_ocar") {
        // When online is enabled, CallOcarAction runs through runWithContext. Otherwise a car with
        // fusion data is marked CONNECTING, and its data is reloaded with CallOcarActionStatus as
        // the callback.
        if (commonFunctionsFragment.onlineEnabled) {
            DetailCarControlPresenter.runWithContext(context, CallOcarAction(this))
        }else {
            val carFusionData = viewModel.getCarFusionData()
            if (carFusionData != null) {
                val value = ConnectionStatus.CONNECTING
                viewModel.statusLiveData.postValue(value)
                commonFunctionsFragment.refreshConnectButton(value.connected)
                viewModel.loadCarFusionDataByCarInfo(CallOcarActionStatus(this), carFusionData)
            }
        }
        return 0
    }
    return viewModel.carFusionDataUseCase.performAction(action)
}
