/*
 * Builds its preference screen in code from two entries. The first is a switch that rejects direct
 * toggling and instead starts the phone's biometric or credential check. The second is an interval
 * menu whose texts come from the RKEVerifyParam items in the activity's view model. setActivity
 * must run before onCreatePreferences: without the activity, the menu is empty, no settings are
 * requested, and the switch does nothing. Picking an interval maps the text back to its param and
 * saves it through the view model. The check's outcome goes to BiometricAuthCallback or
 * DialogClickListener together with the activity.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.os.Bundle
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import app.clientid.ClientIdHelper
import com.garberex.appcompat.preference.COUIMenuPreference
import com.garberex.appcompat.preference.COUIPreferenceFragment
import com.garberex.appcompat.preference.COUISwitchLoadingPreference
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.rke.view.BiometricAuthCallback
import com.heytap.opluscarlink.carcontrol.rke.view.DialogClickListener
import com.heytap.opluscarlink.carcontrol.rke.view.VerifySettingActivity
import com.oplus.carlink.domain.entity.control.RKEVerifyParam
import dialog.CoUIAlertDialogBuilder

/**
 * The verification settings of [VerifySettingActivity]: a switch that turns verification on or
 * off once the user has passed the phone's own check, and the interval menu.
 */
class VerifySettingFragment : COUIPreferenceFragment() {

    /**
     * Stays null until setActivity is called, and every path here needs it.
     */
    var verifySettingActivity: VerifySettingActivity? = null

    /**
     * Assigned in onCreatePreferences, so requestSecurityVerify must not run before that.
     */
    lateinit var switchPreference: COUISwitchLoadingPreference

    lateinit var menuPreference: COUIMenuPreference

    fun setActivity(activity: VerifySettingActivity) {
        verifySettingActivity = activity
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = requireContext()
        val screen = preferenceManager.createPreferenceScreen(context)
        switchPreference = COUISwitchLoadingPreference(context).apply {
            key = "verify_switch"
            title = getString(R.string.verify_setting_switch_title)
            // The switch changes only after the check passed and the setting was saved.
            onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, _ ->
                requestSecurityVerify()
                // Returning false rejects the user's toggle, so the switch's shown state does not
                // change here.
                false
            }
        }
        menuPreference = COUIMenuPreference(context).apply {
            key = "verify_duration"
            title = getString(R.string.verify_setting_duration_title)
            // Reads the items as they are when the screen is built. A null activity, view model or
            // item list gives an empty menu.
            val texts = verifySettingActivity?.viewModel?.items
                ?.filterIsInstance<RKEVerifyParam>()
                ?.map { ClientIdHelper.getIntervalText(it) }
                ?.toTypedArray() ?: emptyArray()
            // Entries and values are the same texts, so the stored value is the display text, and
            // saveInterval matches on it.
            entries = texts
            entryValues = texts
            summaryProvider = null
            onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, value ->
                saveInterval(value.toString())
                // Returning true accepts the choice, so the menu shows the new text.
                true
            }
        }
        screen.addPreference(switchPreference)
        screen.addPreference(menuPreference)
        preferenceScreen = screen
        verifySettingActivity?.apply {
            // The current settings are requested only after the screen is in place.
            viewModel?.getVerifySettingParams(digitalKeyId, controlType)
        }
    }

    private fun saveInterval(text: String) {
        verifySettingActivity?.apply {
            isVerifying = false
            verifyDurationText = text
            // If several params give the same text, lastOrNull takes the last one. With no match,
            // interval 0 is saved.
            val item = viewModel?.items?.filterIsInstance<RKEVerifyParam>()
                ?.lastOrNull { ClientIdHelper.getIntervalText(it) == text }
            viewModel?.saveVerifySettingParams(item?.interval ?: 0, digitalKeyId, controlType)
        }
    }

    /**
     * Asks for the phone's biometrics or lock-screen credential; without any, offers the lock
     * screen settings.
     */
    private fun requestSecurityVerify() {
        val activity = verifySettingActivity ?: return
        // The loading spinner starts before either branch, and ending it is left to the callbacks.
        switchPreference.getSwitchView()?.startLoading()
        // Either strong biometrics or the lock-screen credential can pass, and canAuthenticate
        // reports success only when one of them is usable.
        val authenticators = BiometricManager.Authenticators.BIOMETRIC_STRONG or
            BiometricManager.Authenticators.DEVICE_CREDENTIAL
        if (BiometricManager.from(activity).canAuthenticate(authenticators) == BiometricManager.BIOMETRIC_SUCCESS) {
            val info = BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.dialog_verify_setting_title))
                .setAllowedAuthenticators(authenticators)
                .build()
            // The main executor runs BiometricAuthCallback's results on the UI thread.
            BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), BiometricAuthCallback(activity))
                .authenticate(info)
        } else {
            // The dialog cannot be cancelled, so the user must pick "set up" (kind 0) or cancel.
            // Cancel reports a failed check through onSecurityVerifyResult(false).
            CoUIAlertDialogBuilder(activity)
                .setTitle(R.string.dialog_verify_setting_title)
                .setPositiveButton(R.string.set_up, DialogClickListener(0, activity))
                .setNegativeButton(R.string.cancel, DialogClickListener(4, { activity.onSecurityVerifyResult(false) }))
                .setCancelable(false)
                .show()
        }
    }
}
