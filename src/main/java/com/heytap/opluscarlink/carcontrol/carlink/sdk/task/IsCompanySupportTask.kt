/*
 * Reports whether a company id is known to the car state manager. The first call on this task
 * fetches the company info list and later calls skip it. Failures give false, except TaskException
 * 10005, which is rethrown.
 */
package com.heytap.opluscarlink.carcontrol.carlink.sdk.task

import android.content.Context
import android.os.Bundle
import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.base.AbstractHandleMethodTask
import com.oplus.carlink.data.companyinfo.CompanyInfoManager
import com.oplus.carlink.domain.exception.TaskException

class IsCompanySupportTask(context: Context) : AbstractHandleMethodTask<Boolean>(context) {
    override fun getTaskName() = "is_company_support"

    override suspend fun execute(context: Context, parameters: Bundle): Boolean {
        checkAvailability()
        // Only the call that flips running from false fetches, and nothing here resets it.
        if (running.getAndSet(true)) {
            // the company info list is requested only once
        } else {
            CompanyInfoManager.getInstance().fetchAndGetCompanyInfoList()
        }

        return kotlin.runCatching {
            val cid = requireCompanyId(parameters)
            carStateManager.getCompanyInfo(cid) != null
        }.getOrElse {
            if (it is TaskException && it.code == 10005) {
                throw it
            } else false
        }
    }
}
