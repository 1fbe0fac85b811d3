/*
 * Handles a dialog button click in one of two ways chosen by kind. Kind 0 treats owner as
 * OpenCarAppDialogHelper, opens the third-party app's market page in half-screen form and then
 * runs onConfirm. Any other kind treats owner as ManageCarFragment and asks its view model to
 * unbind the car account.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.app.Activity
import android.content.DialogInterface
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.domain.entity.carlink.MarketDisplayType
import com.oplus.carlink.domain.utils.LogUtils2

/**
 * kind=0: OpenCarAppDialogHelper 打开三方应用市场详情; 其他: ManageCarFragment 解绑车辆。
 */
class DialogButtonClickHandler(val kind: Int, val owner: Any) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, whichButton: Int) {
        when (kind) {
            0 -> {
                val helper = owner as OpenCarAppDialogHelper
                val context = helper.context
                ComponentUtils.openMarketDetail(context, helper.companyInfo.thirdpartyPkg, MarketDisplayType.HALF_SCREEN)
                // The custom transition is applied only when the helper's context is an Activity,
                // since overridePendingTransition exists only on Activity.
                if (context is Activity) context.overridePendingTransition(R.anim.push_up_enter, R.anim.zoom_fade_exit)
                helper.onConfirm?.invoke()
            }
            else -> {
                val fragment = owner as ManageCarFragment
                LogUtils2.logInfo("ManageCarFragment", "unbind car")
                fragment.carInfoViewModel?.unbindCarAccount()
            }
        }
    }
}
