package com.heytap.opluscarlink.carcontrol.view

import com.garberex.appcompat.snackbar.COUISnackBar

/**
 * Watches the bind-failure snack bar of [AuthActivity]: once the bar is gone without its retry
 * being tapped (the retry shows the panel again), the screen, whose panel is closed, finishes.
 */
class CarControlDetailView(private val activity: AuthActivity) : COUISnackBar.OnStatusChangeListener {
    override fun onShown(snackBar: COUISnackBar) {
    }

    override fun onDismissed(snackBar: COUISnackBar) {
        if (!activity.isManualSwitch && !activity.isFinishing) {
            activity.finish()
        }
    }
}
