/*
 * Handles a clicked ability. The start-car-connect action is handled here and returns 0. Any other
 * action goes to the fusion data use case, and its result is returned.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import com.oplus.carlink.domain.entity.fusion.AbilityData
import com.oplus.carlink.domain.entity.fusion.ConnectionStatus

internal suspend fun DetailCarControlPresenter.handleStartConnectAbility(
    action: String,
    carAbilityData: AbilityData
): Int {
    if(action == "oplus.intent.action.START_CAR_CONNECT"){
        // A locked fragment starts the connection through StartConnectCallback. Otherwise, and
        // only when fusion data exists, the status becomes CONNECTING and the fragment redraws its
        // button and abilities.
        if(abilityFragment.lock) {
            DetailCarControlPresenter.runWithContext(context, StartConnectCallback(this))
        }else {
            val carFusionData = viewModel.getCarFusionData()
            if (carFusionData != null) {
                val value = ConnectionStatus.CONNECTING
                viewModel.statusLiveData.postValue(value)
                abilityFragment.refreshConnectButton(value.connected)
                abilityFragment.setAbilities(carAbilityData)
            }
        }
        return 0
    }
    return viewModel.carFusionDataUseCase.performAction(action)
}
