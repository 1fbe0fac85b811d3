/*
 * Answers car app questions for a gateway: it returns the account state from the repository, or a
 * state built from an empty list and false when there is no repository, and it checks whether the
 * gateway's third-party package is installed. A null or empty gateway id counts as installed, and
 * an unknown package is looked up as an empty name.
 */
package com.oplus.carlink.data.companyinfo

import app.CarStatusUtils
import checker.CarAppChecker
import com.heytap.opluscarlink.commonlayer.dcs.DcsReporter
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import domain.CompanyInfoRepository
import entity.CarAppAccountState

/**
 * @description 车应用管理,包括判断对应gateway车型是否安装了对应车应用
 */
internal class CarAppCheckerImpl(private val repository: CompanyInfoRepository?) : CarAppChecker {
    override suspend fun checkCarAppAccountIsExitOrExpired(): CarAppAccountState {
        return repository?.getCarAppAccountState() ?: CarAppAccountState(emptyList(), false)
    }

    override suspend fun checkCarAppIsInstalled(gatewayId: String?): Boolean {
        if (gatewayId.isNullOrEmpty()) return true
        val thirdpartyPkg = CompanyInfoManager.getInstance().getCompanyInfo(gatewayId)?.thirdpartyPkg ?: ""
        // CarStatusUtils.applicationContext holds the application context
        val result = AppUtils.isAppInstalled(CarStatusUtils.applicationContext, thirdpartyPkg)

        // Reports only when this check finds the app missing and the previous check stored true in
        // carAppException. The flag then becomes false, so repeated misses report once.
        if (!result && DcsReporter.State.carAppException) {
            DcsReporter.report("3039607", "303960702", hashMapOf("key_car_app_exception" to "1"))
        }

        DcsReporter.State.carAppException = result
        return result
    }
}
