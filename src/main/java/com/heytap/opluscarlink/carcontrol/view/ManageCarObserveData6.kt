/*
 * Callback for a nullable CompanyInfo. A non-null value shows a dialog titled with its appName.
 * The confirm button passes the activity and that CompanyInfo to OpenAppListener. Null or a
 * detached fragment shows nothing.
 */
package com.heytap.opluscarlink.carcontrol.view

import callback.Callback1
import com.garberex.appcompat.uiutil.AnimLevel
import com.heytap.opluscarlink.R
import com.oplus.carlink.domain.entity.control.CompanyInfo
import dialog.CarLinkDialogBuilder

// Offers to open the company's app when the car account has expired.
internal class ManageCarObserveData6(
    private val fragment: ManageCarFragment,
) : Callback1<CompanyInfo?, Unit> {
    override fun invoke(result: CompanyInfo?) {
        if (result != null) {
            fragment.activity?.let { activity ->
                CarLinkDialogBuilder(activity).run {
                    setTitleText(fragment.getString(R.string.error_tip_car_account_expired, result.appName))
                    setAnimLevel(true, AnimLevel.ULTRA_LOW_END)
                    setConfirmButton(R.string.open_app, OpenAppListener(activity, result))
                    // Unlike the cancel listeners in the other two dialog callbacks,
                    // OpenAppCancelListener is constructed with no argument.
                    setCancelButton(R.string.cancel, OpenAppCancelListener())
                    setCancelable(false)
                    show()
                }
            }
        }
    }
}
