/*
 * When the home animation ends, this rebinds the activity's home model and hides the sell-mode
 * info, car icon and buttons. It then shows the loading view and plays the entrance animation for
 * the current loading type on the car-control fragment's binding. The start, cancel and repeat
 * callbacks do nothing.
 */
package com.oplus.carlink.miniapp.view

import android.animation.Animator
import android.view.View
import com.heytap.opluscarlink.R

/**
 * 首页动画监听器
 */
class MiniHomeAnimListener(private val activity: MiniHomeActivity) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        activity.binding.setModel(activity.sellModeViewModel?.homeModel)
        activity.binding.sellModeInfo.infoView.visibility = View.GONE
        activity.binding.carIcon.visibility = View.GONE
        activity.binding.sellModeButtons.visibility = View.GONE
        activity.binding.loadingView.visibility = View.VISIBLE

        // If the view model, the home model or the loading value is null, the method stops here
        // and the loading view stays shown without an entrance animation.
        val type = activity.sellModeViewModel?.homeModel?.loading?.get() ?: return
        // The content_fl container must currently hold a CarControlDetailFragment, because this
        // hard cast throws otherwise.
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.content_fl) as CarControlDetailFragment

        activity.playEntranceAnimation(type, fragment.binding)
    }

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
