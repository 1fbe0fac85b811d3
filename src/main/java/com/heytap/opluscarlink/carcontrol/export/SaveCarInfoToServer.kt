/*
 * Saves an RKE car through the processor's data source with saveOrUpdateCarInfoInToDb. It reports
 * status 2 or 3 on a channel and records a car-added tracking event on success. The company id is
 * looked up by vehicle brand id before the CarInfo is filled, so a null brand id or an unmatched
 * record leaves companyId null. Any exception from the save is logged and treated as failure.
 */
package com.heytap.opluscarlink.carcontrol.export

import android.text.TextUtils
import app.cache.JsonCacheManager
import app.CarStatusUtils
import com.heytap.opluscarlink.commonlayer.database.CarLinkDatabase
import com.heytap.opluscarlink.commonlayer.dcs.DcsTracker
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.data.rke.RkeCarInfo
import com.oplus.carlink.domain.entity.control.AuthResult
import com.oplus.carlink.domain.entity.control.CarInfo
import kotlinx.coroutines.channels.SendChannel

internal suspend fun RkeCarInfo.saveCarInfoToServer(
    rkeSdkProcessor: RkeSdkProcessor,
    send: SendChannel<AuthResult>,
) {
    val context = CarStatusUtils.applicationContext
    val companyInfo = CarLinkDatabase.getInstance(context).companyInfoDao();
    var companyId: String? = null
    vehicleBrandId?.let {
        companyId = companyInfo.getCompanyInfoByVBId(it)?.companyId
    }
    val carInfo = CarInfo(null, carId, carName)

    LogUtils2.i(
        "RkeSdkProcessor",
        "vehicleBrand:${this.vehicleBrand}" + ",vehicleBrandId:" + this.vehicleBrandId
    )
    val extensionData = CarInfo.Extension(this.extensionData)
    val extension = JsonCacheManager.toJson(extensionData)
    carInfo.companyId = companyId
    carInfo.typeCode = typeCode
    carInfo.image = image
    carInfo.vehicleControlType = 1
    carInfo.isCurrentCar = true
    carInfo.typeName = vehicleBrand
    carInfo.feature = 1
    carInfo.extension = extension

    LogUtils2.i(
        "RkeSdkProcessor",
        "saveOrUpdateCarInfoInToServer,vehicleBrandId:" + vehicleBrandId + ",extension:" + extension + ":" + carInfo
    )

    // A save that throws becomes false, so the channel still receives status 3.
    val succes = try {
        rkeSdkProcessor.dataSource.saveOrUpdateCarInfoInToDb(listOf(carInfo))
    } catch (e: Exception) {
        LogUtils2.e("RkeSdkProcessor", e.message, e)
        false
    }
    // 2: 成功, 3: 失败
    val authResult = AuthResult(if (succes) 2 else 3, carInfo.name ?: "")
    send.send(authResult)
    // Tracking runs only after the send, and only for a non-empty typeCode; a null or empty code
    // skips it.
    if (succes && !TextUtils.isEmpty(carInfo.typeCode)) {
        DcsTracker.trackCarAdded(companyId, carInfo.typeCode, 1)
    }


}
