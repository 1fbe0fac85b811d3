/*
 * Sends a tap on a car alert to the car maker's app. It reads the deeplink and company id from the
 * first alert and hides the seedling card. It then opens the deeplink or market for the company's
 * third-party package, or shows the detail page when no company info exists.
 */
package com.heytap.opluscarlink.carcontrol.view

import com.heytap.opluscarlink.carcontrol.alert.CalnoMexManager
import com.heytap.opluscarlink.carcontrol.view.alert.CalnoMexDetailPage
import com.oplus.carlink.data.companyinfo.CompanyInfoManager
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.utils.LogUtils2

internal suspend fun ControlRouterActivity.handleGotoCarAPP(calnoMexList: List<CalnoMex>,data: String){

    try {
        //然后获取car/deeplink跳转至app.
        val deeplink =
            calnoMexList.first().message.deeplink
        val companyId = calnoMexList.first().companyId
        val companyInfo =
            CompanyInfoManager.getInstance().getCompanyInfo(companyId)

        //隐藏胶囊.
        CalnoMexManager.hideSeedlingCard()

        if (companyInfo == null) {
            LogUtils2.logErrorWithTag(
                "ControlRouterActivity",
                "CompanyInfo is null"
            )
            showCalnoMexDetail(data, null, null)
        } else {
            val thirdpartyPackageName = companyInfo.thirdpartyPkg
            CalnoMexDetailPage.launchCarDeepLinkOrMarket(
                thirdpartyPackageName,
                deeplink,
                this@handleGotoCarAPP,
                CalnoMexManager,
                calnoMexList.first()
            ) {
                // Passed as the callback; it finishes this activity when launchCarDeepLinkOrMarket
                // invokes it.
                finish()
            }
        }
    }catch (e: Throwable){
        LogUtils2.logErrorWithThrowable(
            "ControlRouterActivity",
            "error",
            e
        )
    }



}
