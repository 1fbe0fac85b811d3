/*
 * After the observed animation ends, shows the activity's control view and uploads a tiny-screen
 * exposure statistic with argument 3. It then plays the entrance animation with the current
 * loading flag and the detail fragment's binding.
 */
package com.oplus.carlink.miniapp.view

import android.animation.Animator
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.commonlayer.dcs.StatisticsUtils

class MiniHomeAnimationEndListener(private val activity: MiniHomeActivity) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        activity.showControlView()
        StatisticsUtils.CardExposureStatistics.uploadTinyScreen(
            3
        )
        val isLoading: Boolean? = activity.miniHomeViewModel.homeModel.loading.get()
        // A null loading value skips only the entrance animation; the control view and the
        // statistic have already been handled.
        if (isLoading != null) {
            val loading: Boolean = isLoading
            val fragment = activity.supportFragmentManager.findFragmentById(R.id.content_fl) as CarControlDetailFragment
            val binding = fragment.binding
            activity.playEntranceAnimation(loading, binding)
        }
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
