/*
 * Logs the whole fusion data, then passes it, with the flag set, company list, carControlView and
 * carDetailViewModel's carInfo, to the older fragment's initPreferenceView.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.Company
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.utils.LogUtils2

// 用迁移后的 CarFusionData 初始化旧版通用设置 Preference。
internal suspend fun DetailCarControlPresenter.initGeneralSettingsPreferences(
    carFusionData: CarFusionData,
    dataTypeFlag: FlagValue<FusionFlag>?,
    companyList: List<Company?>?
) {
    LogUtils2.logDebugLong("DetailCarControlPresenter", "initGeneralSettings, migrated and getCarFusionData:$carFusionData")

    // The nullable flag set and company list are passed on unchanged, so any null handling happens
    // inside the fragment.
    carControlDetailFragment.initPreferenceView(
        carFusionData,
        dataTypeFlag,
        companyList,
        carControlView,
        carDetailViewModel.carInfo
    )
}
