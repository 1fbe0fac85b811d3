package com.heytap.opluscarlink.carcontrol.view

import com.garberex.appcompat.snackbar.COUISnackBar

/**
 * Watches the bind-failure snack bar of [AuthActivity]: once the bar is gone (timed out or its
 * retry tapped), the screen, whose panel is already closed, finishes.
 */
class CarControlDetailView(private val activity: AuthActivity) : COUISnackBar.OnStatusChangeListener {
    override fun onShown(snackBar: COUISnackBar) {
    }

    override fun onDismissed(snackBar: COUISnackBar) {
        if (!activity.isFinishing) {
            activity.finish()
        }
    }
}
