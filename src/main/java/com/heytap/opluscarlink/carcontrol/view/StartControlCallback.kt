package com.heytap.opluscarlink.carcontrol.view

import com.heytap.opluscarlink.carcontrol.export.VerifyManager
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.controlsdk.CarControlCallback
import com.oplus.carlink.domain.entity.control.CompanyInfo
import com.oplus.carlink.domain.utils.LogUtils2

/**
 * Answer of the company-info request sent for the error code page's action: opens [jumpUrl] in
 * the car maker's app (its package when the company names one), then closes [activity].
 */
class StartControlCallback(
    private val jumpUrl: String,
    private val activity: JumpErrorCodeActivity
) : CarControlCallback<CompanyInfo> {

    override fun onResult(companyInfo: CompanyInfo?) {
        val intent = VerifyManager.IntentFactory.createLinkIntent(jumpUrl)
        companyInfo?.thirdpartyPkg?.takeIf { it.isNotEmpty() }?.let { intent.setPackage(it) }
        ComponentUtils.startActivitySafely(activity.applicationContext, intent)
        activity.runOnUiThread { activity.finish() }
    }

    override fun onError(errorCode: Int, errorMsg: String?, remark: String?) {
        LogUtils2.logErrorWithTag("JumpErrorCodeActivity", "get company info failed: $errorCode")
        activity.runOnUiThread { activity.finish() }
    }
}
