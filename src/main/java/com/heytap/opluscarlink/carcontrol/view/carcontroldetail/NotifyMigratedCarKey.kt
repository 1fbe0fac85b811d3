/*
 * Passes the fusion data to the caller's callback. For TypeE or TypeD flags, the call goes through
 * hideLoadingDialog's trailing lambda; for other flags, it is called directly.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.CompanyId
import com.oplus.carlink.domain.entity.fusion.Identifier
import com.oplus.carlink.domain.entity.fusion.hasFlag

private suspend fun BaseCarControlPresenter.notifyMigratedCarKey(
    dataTypeFlag: Identifier<CompanyId>,
    callback: (CarFusionData) -> Unit,
    carFusionData: CarFusionData,
) {
    // Either flag is enough to take the dialog path.
    if (dataTypeFlag hasFlag CompanyId.TypeE || dataTypeFlag hasFlag CompanyId.TypeD) {
        carControlView.hideLoadingDialog(false) {
            callback(carFusionData)
        }
    } else {
        callback(carFusionData)
    }
}
