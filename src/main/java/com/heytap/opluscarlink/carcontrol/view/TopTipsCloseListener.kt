package com.heytap.opluscarlink.carcontrol.view

import android.view.View
import com.garberex.appcompat.tips.def.COUIDefaultTopTipsView

/**
 * kind 0: the confirm button of [AuthActivity]'s panel: it is disabled and the view model's 12 s
 * timer starts until a result comes back (the result observer enables it and stops the timer),
 * and the authorization is confirmed. Any other kind: the close button of the detail page's top
 * tip (target is the page's presenter): the tip the button sits in is hidden.
 */
class TopTipsCloseListener(private val kind: Int, private val target: Any) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val activity = target as AuthActivity
                activity.confirmButton?.isEnabled = false
                activity.viewModel.startTiming()
                activity.viewModel.confirm(activity.companyId)
            }
            else -> {
                var parent = v?.parent
                while (parent != null && parent !is COUIDefaultTopTipsView) {
                    parent = parent.parent
                }
                (parent as? View)?.visibility = View.GONE
            }
        }
    }
}
