package com.heytap.opluscarlink.carcontrol.view

import android.content.Intent
import androidx.preference.Preference

/**
 * Manage cars, "add car": the add-car page opens; its result comes back to the fragment.
 */
class AddCarHandler(private val fragment: ManageCarFragment) : (Preference) -> Unit {
    override fun invoke(preference: Preference) {
        val activity = fragment.activity ?: return
        val intent = Intent(activity, AddCarActivity::class.java)
        intent.putExtra("source", "manage_car")
        fragment.startActivityForResult(intent, ManageCarFragment.REQUEST_CODE)
    }
}
