package com.heytap.opluscarlink.carcontrol.view

import android.content.Intent
import android.net.Uri
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.controlsdk.CarControlCallback
import com.oplus.carlink.domain.entity.control.CompanyInfo
import com.oplus.carlink.domain.utils.LogUtils2

/**
 * Answer to the car company query of the error page's "control in the car app" action: the page
 * (jumpUrl) opens in the company's app when it names one, then the error page closes; on an error it
 * just closes.
 */
class StartControlCallback(
    private val jumpUrl: String,
    private val activity: JumpErrorCodeActivity
) : CarControlCallback<CompanyInfo> {
    override fun onResult(companyInfo: CompanyInfo?) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl)).apply {
            companyInfo?.thirdpartyPkg?.takeIf { it.isNotEmpty() }?.let { setPackage(it) }
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        ComponentUtils.startActivitySafely(activity, intent)
        activity.finish()
    }

    override fun onError(errorCode: Int, errorMsg: String?, remark: String?) {
        LogUtils2.logError("JumpErrorCodeActivity", "startControlInCarAPP error:$errorCode,$errorMsg")
        activity.finish()
    }
}
