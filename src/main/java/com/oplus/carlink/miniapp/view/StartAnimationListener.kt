/*
 * Starts the given ValueAnimator when the view animation starts, so both begin together. End and
 * repeat events are ignored, so a repeat does not restart it.
 */
package com.oplus.carlink.miniapp.view

import android.animation.ValueAnimator
import android.view.animation.Animation

class StartAnimationListener(private val animator: ValueAnimator) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {
        animator.start()
    }

    override fun onAnimationEnd(animation: Animation) {
    }

    override fun onAnimationRepeat(animation: Animation) {
    }
}
