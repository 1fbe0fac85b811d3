/*
 * Turns on loading, asks the fusion loader to update abilities using the connection's connected
 * flag and the callback from abilityUpdateCallback, then sets the control-data flag.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import com.oplus.carlink.domain.entity.fusion.AbilityData
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.ConnectionStatus

// 按 CarFusionData 刷新车辆能力列表，并同步是否存在车控数据。
internal fun DetailCarControlPresenter.initByCarFusionDataV2(
    carFusionData: CarFusionData,
    allAbilities: List<AbilityData>,
    connectionStatus: ConnectionStatus
) {
    setLoading(true)
    fusionLoader.updateAbilities(carFusionData, allAbilities, connectionStatus.connected, abilityUpdateCallback())

    // A null carControlData stores false.
    viewModel.controlState.hasControlData.set(carFusionData.carControlData != null)
}
