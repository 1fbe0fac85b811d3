/*
 * Callback for a Boolean value. On true, it builds a rebind confirmation dialog on the fragment's
 * activity and shows it. On false, it does nothing.
 */
package com.heytap.opluscarlink.carcontrol.view

import callback.Callback1
import com.garberex.appcompat.uiutil.AnimLevel
import com.heytap.opluscarlink.R
import dialog.CarLinkDialogBuilder

// Asks the user to confirm rebinding the car.
internal class ManageCarObserveData4(
    private val fragment: ManageCarFragment,
) : Callback1<Boolean, Unit> {
    override fun invoke(result: Boolean) {
        if (result) {
            // If the fragment has no attached activity, activity is null and no dialog is built.
            fragment.activity?.let { activity ->
                CarLinkDialogBuilder(activity).run {
                    setTitleRes(R.string.rebind_dialog_title)
                    setAnimLevel(true, AnimLevel.ULTRA_LOW_END)
                    setConfirmButton(R.string.rebind_dialog_confirm, RebindConfirmListener(fragment))
                    setCancelButton(R.string.cancel, RebindCancelListener(2))
                    setCancelable(false)
                    show()
                }
            }
        }
    }
}
