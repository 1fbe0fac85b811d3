package com.heytap.opluscarlink.carcontrol.view

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.domain.entity.carlink.MarketDisplayType
import com.oplus.carlink.domain.entity.control.CompanyInfo

/** Rebind dialog, confirm: the add-car page opens. */
internal class RebindConfirmListener(private val fragment: ManageCarFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        ManageCarFragment.goToBindActivity(fragment, true, ManageCarFragment.REQUEST_CODE)
    }
}

/** Cancel of the manage-car dialogs ([type] names the dialog): closes it. */
internal class RebindCancelListener(private val type: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}

internal class InstallCancelListener(private val type: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}

internal class OpenAppCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}

/** The company's car app is not installed: its market page opens. */
internal class InstallAppListener(
    private val activity: FragmentActivity,
    private val companyInfo: CompanyInfo
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        ComponentUtils.openMarketDetail(activity, companyInfo.thirdpartyPkg, MarketDisplayType.HALF_SCREEN)
    }
}

/** The car account expired: the company's car app opens so the user signs in again. */
internal class OpenAppListener(
    private val activity: FragmentActivity,
    private val companyInfo: CompanyInfo
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val pkg = companyInfo.thirdpartyPkg ?: return
        activity.packageManager.getLaunchIntentForPackage(pkg)?.let {
            ComponentUtils.startActivitySafely(activity, it)
        }
    }
}
