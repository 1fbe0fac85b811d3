/*
 * Suspending presenter extension that passes the received fusion data straight to
 * initByCarFusionData.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import com.oplus.carlink.domain.entity.fusion.CarFusionData

private suspend fun BaseCarControlPresenter.collectCarFusionData(carFusionData: CarFusionData) {
    initByCarFusionData(carFusionData)
}
