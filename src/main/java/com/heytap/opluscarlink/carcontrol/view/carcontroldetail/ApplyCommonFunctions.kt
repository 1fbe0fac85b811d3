/*
 * Shows or hides the presenter's OCar entry based on the car's online and offline abilities and,
 * when shown, fills the common-functions fragment. Afterwards it calls onConnectDataCleared if
 * connect data is missing.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.entity.fusion.AbilityData
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.port.fusion.ICarFusionDataProcessor

private fun BaseCarControlPresenter.applyCommonFunctions(
    carFusionData: CarFusionData,
    offlineAbilities: List<AbilityData>?,
    connectionStatus: ICarFusionDataProcessor.ConnectionStatus
) {
    // The entry is hidden when both lists are empty; a null carConnectData counts as having no
    // online abilities.
    if (carFusionData.carConnectData?.onlineAbilities.isNullOrEmpty() && offlineAbilities.isNullOrEmpty()) {
        LogUtils2.i("BaseCarControlPresenter", "commonFunctionsVisible false")
        updateOcarEntry(false)
    } else if (AppUtils.isOCarInstalled(context) && AppUtils.isOCarEnabled()) {
        LogUtils2.i("BaseCarControlPresenter", "commonFunctionsVisible true")
        updateOcarEntry(true)
        // This branch runs only if OCar is installed and enabled; the trailing lambda looks up
        // each key's device type in the repository.
        commonFunctionsFragment.updateCommonFunctions(
            carFusionData = carFusionData,
            onlineAbilities = carFusionData.carConnectData?.onlineAbilities,
            offlineAbilities = offlineAbilities,
            isBtConnected = connectionStatus.connected,
        ) { key ->
            carDetailViewModel.repository.getDeviceType(key)
        }
        // The fragment is filled either way, but the section is visible only when carControlData
        // is present.
        carDetailViewModel.commonFunctionsState.visible.set(carFusionData.carControlData != null)
    } else {
        LogUtils2.i("BaseCarControlPresenter", "commonFunctionsVisible false")
        updateOcarEntry(false)
    }

    // This runs after every branch, so missing connect data always calls onConnectDataCleared.
    if (carFusionData.carConnectData == null) {
        onConnectDataCleared()
    }
}
