/*
 * Acts as a preference click handler. It shows a confirmation dialog, and only its confirm button
 * asks the fragment's view model to unbind the car account; cancel just closes the dialog.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.DialogInterface
import androidx.preference.Preference
import com.garberex.appcompat.uiutil.AnimLevel
import com.heytap.opluscarlink.R
import dialog.CarLinkDialogBuilder

/**
 * Manage cars, "unbind": asks first, then unbinds the account's car.
 */
class UnbindCarHandler(private val fragment: ManageCarFragment) : (Preference) -> Unit {
    override fun invoke(preference: Preference) {
        // A fragment detached from its activity gets no dialog.
        val activity = fragment.activity ?: return
        CarLinkDialogBuilder(activity).run {
            setTitleRes(R.string.unbind_car_tip)
            setAnimLevel(true, AnimLevel.ULTRA_LOW_END)
            // A null carInfoViewModel makes the confirm button do nothing.
            setConfirmButton(R.string.unbind_car_ok, DialogInterface.OnClickListener { _, _ ->
                fragment.carInfoViewModel?.unbindCarAccount()
            })
            setCancelButton(R.string.unbind_car_cancel, RebindCancelListener(1))
            show()
        }
    }
}
