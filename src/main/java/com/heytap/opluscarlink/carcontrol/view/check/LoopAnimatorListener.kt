package com.heytap.opluscarlink.carcontrol.view.check

import android.animation.Animator
import android.animation.AnimatorSet

class LoopAnimatorListener(private val animatorSet: AnimatorSet) : Animator.AnimatorListener {

    override fun onAnimationStart(animator: Animator) {

    }

    /**
     * Restarts the set whenever it ends. Cancelling also ends it, so remove this listener to stop
     * the loop.
     */
    override fun onAnimationEnd(animator: Animator) {
        animatorSet.start()
    }

    override fun onAnimationCancel(animator: Animator) {

    }

    override fun onAnimationRepeat(animator: Animator) {

    }

}
