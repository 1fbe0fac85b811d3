/*
 * Downloads the car image from imageUrl and stores it locally, keyed by the car's id and the
 * CAR_IMAGE_ICON type.
 */
package com.heytap.opluscarlink.carcontrol.export

import com.heytap.opluscarlink.carcontrol.inteligient.fluidcloud.ImageLoaderHelper
import com.oplus.carlink.domain.entity.control.CarInfo

/**
 * 保存车辆图片到本地
 */
internal suspend fun saveCarImageToLocal(carInfo: CarInfo, imageUrl: String) {
    val carId = carInfo.carId
    ImageLoaderHelper.downloadAndSaveImage(carId, imageUrl, ImageLoaderHelper.ImageType.CAR_IMAGE_ICON.type)
}
