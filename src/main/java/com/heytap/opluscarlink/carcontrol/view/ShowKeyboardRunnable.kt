package com.heytap.opluscarlink.carcontrol.view

/**
 * Shows the security-code keyboard of [VerifyActivity] again (its entrance animation) after a
 * configuration change; in biometric mode the keyboard stays hidden.
 */
class ShowKeyboardRunnable(private val activity: VerifyActivity) : Runnable {
    override fun run() {
        if (activity.verifyInputType == "1") {
            activity.keyboardView.getEnterAnim().start()
        }
    }
}
