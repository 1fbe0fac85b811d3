/*
 * Downloads the air-conditioning temperature icon from iconUrl and stores it locally, keyed by the
 * car's id and the AC_TEMP_ICON type.
 */
package com.heytap.opluscarlink.carcontrol.export

import com.heytap.opluscarlink.carcontrol.inteligient.fluidcloud.ImageLoaderHelper
import com.oplus.carlink.domain.entity.control.CarInfo

/**
 * 保存空调温度图标到本地
 */
internal suspend fun saveAcTempIconToLocal(carInfo: CarInfo, iconUrl: String) {
    val carId = carInfo.carId
    ImageLoaderHelper.downloadAndSaveImage(carId, iconUrl, ImageLoaderHelper.ImageType.AC_TEMP_ICON.type)
}
