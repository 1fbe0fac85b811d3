/*
 * Extension on the presenter that passes the fusion data, company identifier and company list
 * unchanged to initGeneralSettings; being suspend, it must be called from a coroutine.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.Company
import com.oplus.carlink.domain.entity.fusion.CompanyId
import com.oplus.carlink.domain.entity.fusion.Identifier

suspend fun BaseCarControlPresenter.observeCarFusionCompanies(
    it: CarFusionData?,
    companyIdIdentifier: Identifier<CompanyId>,
    companies: List<Company>
) {
    // No null check is made here, so a null fusion data value reaches initGeneralSettings as is.
    initGeneralSettings(it,companyIdIdentifier,companies)
}
