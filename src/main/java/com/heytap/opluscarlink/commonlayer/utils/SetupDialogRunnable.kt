/*
 * Runnable that configures the given dialog builder when run: dismiss callback, title, blurred
 * background and two buttons, then shows it. Confirming turns on the near setting switch through
 * WhiteListUtils and then calls KeepAliveUtil.toSupport with the third-party package.
 */
package com.heytap.opluscarlink.commonlayer.utils

import android.content.Context
import com.garberex.appcompat.uiutil.AnimLevel
import com.heytap.opluscarlink.R
import dialog.CoUIAlertDialogBuilder

class SetupDialogRunnable(
    private val dialog: CoUIAlertDialogBuilder,
    private val onDismissListener: (() -> Unit)?,
    private val context: Context,
    private val thirdPartyPkg: String
) :Runnable{
    /**
     * Nothing is set on the builder until run executes.
     */
    override fun run() {
        dialog.setOnDismissListener {
            onDismissListener?.invoke()
        }
        dialog.setTitle(R.string.setup_first_title)
        dialog.setBlurBackground(true, AnimLevel.ULTRA_LOW_END)
        dialog.setPositiveButton(R.string.to_setup) { _, _ ->
            WhiteListUtils.updateSettingSwitchNear(true)
            KeepAliveUtil.toSupport(context, thirdPartyPkg)
        }
        dialog.setNegativeButton(R.string.cancel) { _, _ ->
            //nothing to do
        }
        dialog.show()
    }
}
