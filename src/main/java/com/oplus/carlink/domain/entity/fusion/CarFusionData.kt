package com.oplus.carlink.domain.entity.fusion

import androidx.annotation.Keep
import com.oplus.carlink.domain.entity.control.CarInfo

@Keep
class CarFusionData(
    val deviceId: Int,
    val ssoId:String?,
    val carName: String,
    private var carImage: String,
    val offlineAbilities: List<AbilityData>?,
    val carConnectData: CarConnectAggregationData?,
    val carControlData: CommonAggregationData?,
    val bluetoothCarKeyData: CommonAggregationData?,
    val nfcCarKeyData: CommonAggregationData?,
    val privateNfcCarKeyData: CommonAggregationData?,
    val showTime: Long = 0,
    val showCount: Int = 0,
    val createTime: Long = 0
) {

    //缓存由 file:// 图片生成的临时文件 uri
    private var imageFileUri : String? = null

    fun setCarImage(value : String) {
        carImage = value
        // Drops the cached uri so the new image is converted on the next get.
        imageFileUri = null
    }

    fun getCarImage() : String {
        if (carImage.contains("file://")) {
            if (imageFileUri == null) {
                imageFileUri = CarInfo.createTempFile(carImage)
            }
            // If createTempFile yields null, the raw string is returned and creation is tried
            // again on the next call.
            return imageFileUri ?: carImage
        }
        return carImage
    }

}
