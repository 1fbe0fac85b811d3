package com.heytap.opluscarlink.carcontrol.view

import android.content.DialogInterface

/**
 * kind 0: the authorization panel of [AuthActivity]. When the user closes it (the activity has not
 * closed it itself, see panelDismissed), the authorization is rejected; panelHandled makes the
 * failure result that follows finish the screen instead of offering a retry.
 */
class AuthDismissListener(private val kind: Int, private val activity: AuthActivity) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        if (kind == 0 && !activity.panelDismissed) {
            activity.panelHandled = true
            activity.viewModel.cancel(activity.companyId)
        }
    }
}
