/*
 * Callback for a nullable CompanyInfo. A non-null value shows a dialog whose confirm button passes
 * the activity and that CompanyInfo to InstallAppListener. Null is ignored.
 */
package com.heytap.opluscarlink.carcontrol.view

import callback.Callback1
import com.garberex.appcompat.uiutil.AnimLevel
import com.heytap.opluscarlink.R
import com.oplus.carlink.domain.entity.control.CompanyInfo
import dialog.CarLinkDialogBuilder

// Offers to install the company's app when it is not installed.
internal class ManageCarObserveData5(
    private val fragment: ManageCarFragment,
) : Callback1<CompanyInfo?, Unit> {
    override fun invoke(result: CompanyInfo?) {
        if (result != null) {
            fragment.activity?.let { activity ->
                CarLinkDialogBuilder(activity).run {
                    // The title is formatted from a string resource that takes result.appName as
                    // its argument.
                    setTitleText(fragment.getString(R.string.error_tip_app_uninstalled, result.appName))
                    setAnimLevel(true, AnimLevel.ULTRA_LOW_END)
                    setConfirmButton(R.string.install_app, InstallAppListener(activity, result))
                    setCancelButton(R.string.cancel, InstallCancelListener(0))
                    setCancelable(false)
                    show()
                }
            }
        }
    }
}
