/*
 * Answers two questions about the car company's app: whether its account has expired, which is
 * passed to the optional control SDK, and whether the app is installed on the phone. The install
 * check also drives an exception statistic, using the shared enabled flag to remember the previous
 * result.
 */
package com.oplus.carlink.data.companyinfo

import app.CarStatusUtils
import appcheck.AppCheckResult
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.oplus.carlink.data.control.CarControlSdk

/**
 * 检查车企应用是否安装及其账号是否过期
 */
class CarAppChecker(
    private val carControlSdk: CarControlSdk?
) {

    /**
     * 检查车企应用账号是否存在或过期
     *
     * @return SDK 为空或未返回结果时，返回列表为空、状态为 false 的结果
     */
    suspend fun checkCarAppAccountIsExitOrExpired(): AppCheckResult {
        return carControlSdk?.checkCarAppAccountExpired() ?: AppCheckResult(emptyList(), false)
    }

    /**
     * 车企应用是否安装，companyId 为空时视为已安装
     */
    suspend fun checkCarAppIsInstalled(companyId: String?): Boolean {
        if (companyId.isNullOrEmpty()) return true
        // An unknown company or a missing package name falls back to an empty string, which is
        // then passed to the installed check unchanged.
        val packageName =
            CompanyInfoManager.getInstance().getCompanyInfo(companyId)?.thirdpartyPkg ?: ""
        val isInstalled = AppUtils.isAppInstalled(CarStatusUtils.applicationContext, packageName)
        // 仅在上次检查结果为已安装时上报车企应用异常
        if (!isInstalled && StatisticsUtils.CardExposureStatistics.enabled) {
            val paramMap = HashMap<String, String>()
            paramMap["key_car_app_exception"] = "1"
            StatisticsUtils.upload(
                "3039607",
                "303960702",
                paramMap
            )
        }
        StatisticsUtils.CardExposureStatistics.enabled = isInstalled
        return isInstalled
    }
}
