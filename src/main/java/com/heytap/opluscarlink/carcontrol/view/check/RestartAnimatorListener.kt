package com.heytap.opluscarlink.carcontrol.view.check

import android.animation.Animator
import android.animation.AnimatorSet

class RestartAnimatorListener(private val animatorSet: AnimatorSet) : Animator.AnimatorListener {

    override fun onAnimationStart(animator: Animator) {

    }

    /**
     * Any end, including one caused by cancel, starts the set again. Detach the listener to stop
     * it.
     */
    override fun onAnimationEnd(animator: Animator) {
        animatorSet.start()
    }

    override fun onAnimationCancel(animator: Animator) {

    }

    override fun onAnimationRepeat(animator: Animator) {

    }

}
