/*
 * Forwards biometric prompt outcomes to the verify settings activity: an error reports failure and
 * a success reports success.
 */
package com.heytap.opluscarlink.carcontrol.rke.view

import androidx.biometric.BiometricPrompt
import com.oplus.carlink.domain.utils.LogUtils2

class BiometricAuthCallback(val activity: VerifySettingActivity) :
    BiometricPrompt.AuthenticationCallback() {
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        LogUtils2.logError("VerifySettingActivity", "errorCode:$errorCode ,errString:$errString")
        activity.onSecurityVerifyResult(false)
    }

    /**
     * A rejected attempt is only logged, because the prompt stays open for another try and the
     * activity is not told.
     */
    override fun onAuthenticationFailed() {
        LogUtils2.logError("VerifySettingActivity", "onAuthenticationFailed")
    }

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        activity.onSecurityVerifyResult(true)
    }
}
