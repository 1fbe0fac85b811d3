/*
 * Decides whether the common functions section is shown, and fills it when it is. The section is
 * hidden when there are neither online nor offline abilities, or when OCar is not installed.
 * Otherwise the fragment gets both ability lists, the connected flag and handleAbilityAction as
 * its click handler.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.oplus.carlink.domain.entity.fusion.AbilityData
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.ConnectionStatus
import com.oplus.carlink.domain.utils.LogUtils2

internal fun DetailCarControlPresenter.applyCommonFunctions(carFusionData: CarFusionData, offlineAbilities: List<AbilityData>?, connectionStatus: ConnectionStatus) {
    val carConnectData = carFusionData.carConnectData
    // A null carConnectData counts as having no online abilities. Hiding then depends only on
    // offlineAbilities being null or empty.
    if (carConnectData?.onlineAbilities.isNullOrEmpty()) {
        if(offlineAbilities == null || offlineAbilities.isEmpty()) {
            LogUtils2.logDebugLong(
                "DetailCarControlPresenter",
                "commonFunctionsVisible false"
            )
            setCommonFunctionsVisible(false)
            return
        }
    }
    if(AppUtils.isOCarInstalled(context)) {
        LogUtils2.logDebugLong("DetailCarControlPresenter", "commonFunctionsVisible true")
        setCommonFunctionsVisible(true)
        commonFunctionsFragment.setAbilities(
            carFusionData,
            carFusionData.carConnectData?.onlineAbilities,
            offlineAbilities,
            connectionStatus.connected,
            { action, abilityData -> handleAbilityAction(action, abilityData) }
        )
        // This flag follows whether carControlData exists, apart from the
        // setCommonFunctionsVisible(true) call above.
        viewModel.commonFunctionsState.visible.set(carFusionData.carControlData != null)
    }else{
        LogUtils2.logDebugLong(
            "DetailCarControlPresenter",
            "commonFunctionsVisible false"
        )
        setCommonFunctionsVisible(false)
    }

}
