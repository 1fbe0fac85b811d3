/*
 * Answers a get_car_list call: after the availability and login checks it filters
 * carStateManager's car list by the company id from the parameters, converts the matches to
 * ExportCarInfo and grants each one's images to the calling package.
 */
package com.heytap.opluscarlink.carcontrol.carlink.sdk.task

import android.content.Context
import android.os.Bundle

import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.base.AbstractHandleMethodTask
import com.oplus.carlink.data.convert.CarInfoConvert
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.export.ExportCarInfo

class GetCarListTask(context: Context) :
    AbstractHandleMethodTask<List<ExportCarInfo>>(context) {
    private val carInfoConvert: CarInfoConvert = CarInfoConvert()

    override fun getTaskName(): String = "get_car_list"

    override suspend fun execute(context: Context, params: Bundle): List<ExportCarInfo> {
        checkAvailability()
        checkIsLogin()

        val companyId: String? = getCompanyId2(params, true)
        val carInfoList = mutableListOf<CarInfo>()
        for (carInfo in carStateManager.getCarInfoList()) {
            // When getCompanyId2 yields null or an empty string no filter applies and every known
            // car is kept, otherwise only exact companyId matches remain.
            if (companyId.isNullOrEmpty() || carInfo.companyId == companyId) {
                carInfoList.add(carInfo)
            }
        }

        val models = carInfoConvert.convertCarInfoList(carInfoList)
        for (model in models) {
            model.grantImagePermission(this.context, params.getString("packageName"))
        }
        return models
    }
}
