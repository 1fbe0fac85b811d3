/*
 * Delivers the fusion data to the callback, dismissing the loading dialog first when an NFC car
 * key flag is set.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.fusion.containsFlag

// 含车钥匙数据时先关闭加载框再回调，否则直接回调。
internal fun DetailCarControlPresenter.migrateCarKey(
    dataTypeFlag: FlagValue<FusionFlag>?,
    callback: (CarFusionData) -> Unit,
    carFusionData: CarFusionData
) {
    // A null flag set fails both checks, so the callback runs at once; either PrivateNfcCarKeyFlag
    // or NfcCarKeyFlag alone is enough.
    if (dataTypeFlag?.containsFlag(FusionFlag.PrivateNfcCarKeyFlag) == true || dataTypeFlag?.containsFlag(FusionFlag.NfcCarKeyFlag) == true) {
        // The callback is deferred into the lambda given to hideLoadingDialog.
        carControlView.hideLoadingDialog(false) {
            callback.invoke(carFusionData)
        }
    } else {
        callback.invoke(carFusionData)
    }
}
