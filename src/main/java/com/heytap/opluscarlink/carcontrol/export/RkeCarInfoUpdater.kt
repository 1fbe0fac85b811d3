/*
 * Registers an RKE car with the cloud car repository and reports the outcome on a channel. A
 * CarInfo is built from the RKE record plus the given name and image, and is marked as the current
 * car before it is passed to addCar. Only when addCar succeeds is the processor's data source told
 * about the car id. Errors raised inside the try are logged and not rethrown, so a result is still
 * sent when the repository is null or addCar throws.
 */
package com.heytap.opluscarlink.carcontrol.export

import app.CarStatusUtils
import app.cache.toJson
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.data.carinfo.CarInfoRepositoryFactory
import com.oplus.carlink.data.rke.RkeCarInfo
import com.oplus.carlink.domain.entity.control.AuthResult
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.ControlType
import kotlinx.coroutines.channels.SendChannel

internal suspend fun RkeCarInfo.updateCarInfoToServer(
    name: String,
    image: String,
    channel: SendChannel<AuthResult>,
    rkeSdkProcessor: RkeSdkProcessor,
) {
    val carInfo = CarInfo(null, carId, name)
    val extension = CarInfo.Extension(extensionData).toJson()
    LogUtils2.i(
        "RkeSdkProcessor",
        "updateCarInfoToServer name:$name,extension:$extension, image: $image," +
                " vehicleBrand:$vehicleBrand"
    )

    carInfo.run {
        typeCode = this@updateCarInfoToServer.typeCode
        setImage(image)
        typeName = vehicleBrand
        setExtension(extension)
        vehicleControlType = 1
        feature = 1
        isCurrentCar = true
    }
    LogUtils2.i(
        "RkeSdkProcessor",
        "updateCarInfoToServer,vehicleBrandId:" + vehicleBrandId + ",:" + carInfo
    )
    var result = false
    try {
        // ControlType.CLOUD selects the repository; a null repository leaves result false, which
        // still produces status 3 below.
        CarInfoRepositoryFactory.createCarInfoRepository(CarStatusUtils.applicationContext, ControlType.CLOUD, "")
            ?.run {
                result = addCar(carInfo)
                if (result) {
                    rkeSdkProcessor.dataSource.updateCarInfo(carId)
                }
            }
    } catch (e: Exception) {
        LogUtils2.e("RkeSdkProcessor", "updateCarInfoToServer", e)
    }
    LogUtils2.i("RkeSdkProcessor", "updateCarInfoToServer result:$result")

    // 2: 成功, 3: 失败
    val authResult = AuthResult(
        if (result) 2 else 3,
        carInfo.name ?: ""
    )
    // Suspends until the receiver or the channel's buffer takes the result; for example, addCar
    // returning true sends AuthResult(2, name).
    channel.send(authResult)
}
