/*
 * Suspending presenter extension that logs the migrated fusion data, stores it on the presenter,
 * and then has the detail fragment redraw its general settings.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.CompanyId
import com.oplus.carlink.domain.entity.fusion.Company
import com.oplus.carlink.domain.entity.fusion.Identifier

private suspend fun BaseCarControlPresenter.migrateGeneralSettings(
    carFusionData: CarFusionData,
    dataTypeFlag: Identifier<CompanyId>,
    companyList: List<Company>
) {
    LogUtils2.i("BaseCarControlPresenter", "migrated and getCarFusionData:$carFusionData")
    // The data is stored before the fragment call, so the presenter already holds what gets
    // rendered.
    this.carFusionData = carFusionData
    carControlDetailFragment.updateGeneralSettings(
        carFusionData, dataTypeFlag, companyList, carControlView, carInfo
    )
}
