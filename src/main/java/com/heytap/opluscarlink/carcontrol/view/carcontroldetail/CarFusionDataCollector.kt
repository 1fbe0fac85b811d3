/*
 * Sends each car fusion data update to the presenter's basic-car or full-car handler, based on the
 * car function level.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import com.oplus.carlink.domain.entity.fusion.CarFusionData

internal class CarFusionDataCollector (
    private val presenter: DetailCarControlPresenter
) {
    suspend fun onCarFusionData(carFusionData: CarFusionData) {
        // Level 0 or 1 goes to the basic handler; level 2 or higher goes to the full one.
        if(presenter.getCarFunctionLevel() < 2) {
            presenter.onCarFusionDataForBasicCar(carFusionData)
        } else {
            presenter.onCarFusionDataForFullCar(carFusionData)
        }
    }
}
