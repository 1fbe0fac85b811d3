/*
 * Logs the fusion data, then hands it and a non-null flag set to the new fragment's
 * initPreferenceView along with carControlView and the view model.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.utils.LogUtils2

// 用迁移后的 CarFusionData 初始化新版通用设置 Preference。
internal suspend fun DetailCarControlPresenter.initGeneralSettingsV2Preferences(
    carFusionData: CarFusionData,
    dataTypeFlag: FlagValue<FusionFlag>
) {
    LogUtils2.logDebugLong("DetailCarControlPresenter", "initGeneralSettingsV2, migrated and getCarFusionData:$carFusionData")
    // There is no company list on this path, and the whole view model is passed rather than only
    // its carInfo.
    carControlDetailFragmentNew.initPreferenceView(carFusionData, dataTypeFlag, carControlView, carDetailViewModel)
}
