/*
 * Returns company info for the car given in the bundle or, when no car ID is present, for the
 * bundle's company ID. Availability is checked first. The company info list is fetched only by a
 * call that finds running false. Error 20003 means the car or its company is unknown. Error 20002
 * means the given company ID has no info.
 */
package com.heytap.opluscarlink.carcontrol.carlink.sdk.task

import android.content.Context
import android.os.Bundle
import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.base.AbstractHandleMethodTask
import com.oplus.carlink.data.companyinfo.CompanyInfoManager
import com.oplus.carlink.domain.entity.control.CompanyInfo
import com.oplus.carlink.domain.exception.TaskException

class GetCompanyInfoTask(context: Context) : AbstractHandleMethodTask<CompanyInfo?>(context) {

    override fun getTaskName(): String {
        return "get_company_info"
    }

    override suspend fun execute(context: Context, bundle: Bundle): CompanyInfo? {
        checkAvailability()
        // The company info list is fetched only on the first call
        if (!running.getAndSet(true)) {
            CompanyInfoManager.getInstance().fetchAndGetCompanyInfoList()
        }
        // A car ID takes priority. Its car's companyId is used instead of any company ID in the
        // bundle.
        getCarId(bundle, true)?.let {
            val car = carStateManager.getCarInfoById(it, null)
                ?: throw TaskException(20003)
            return carStateManager.getCompanyInfo(car.companyId)
                ?: throw TaskException(20003)
        } ?: let {
            return carStateManager.getCompanyInfo(requireCompanyId(bundle))
                ?: throw TaskException(20002)
        }
    }
}
