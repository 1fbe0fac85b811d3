package com.heytap.opluscarlink.carcontrol.view

import android.content.Intent
import androidx.preference.Preference

/**
 * Manage cars, "add car": the add-car page opens; its result comes back to the fragment under request code 10.
 * The click of the MSP core's CarSettingsHandler (the first commit's n_2), which stays out with that core.
 */
class AddCarHandler(private val fragment: ManageCarFragment) : (Preference) -> Unit {
    override fun invoke(preference: Preference) {
        val activity = fragment.activity ?: return
        val intent = Intent(activity, AddCarActivity::class.java)
        intent.putExtra("source", "assistant_screen_settings")
        fragment.startActivityForResult(intent, 10)
    }
}
