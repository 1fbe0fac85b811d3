/*
 * Routes to the V2 or the older general-settings initializer by the presenter's ability level, and
 * only the older path receives the company list.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.Company
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag

// 按车辆能力等级选择新版或旧版通用设置初始化。
internal suspend fun DetailCarControlPresenter.observeCarFusionFlags(
    carFusionData: CarFusionData,
    dataTypeFlag: FlagValue<FusionFlag>?,
    companyList: List<Company?>?
) {
    // Level 2 or higher picks V2, while level 0 or 1 goes to initGeneralSettings.
    if (getAbilityLevel() >= 2) {
        initGeneralSettingsV2(carFusionData, dataTypeFlag)
    } else {
        initGeneralSettings(carFusionData, dataTypeFlag, companyList)
    }
}
