package com.oplus.carlink.miniapp.view

import android.animation.ValueAnimator
import android.view.animation.Animation
import com.garberex.appcompat.animation.a_2

/**
 * Starts the value animator when the view animation starts, so both run together.
 */
class StartAnimationListener(private val animator: ValueAnimator) : a_2() {
    override fun onAnimationStart(animation: Animation) {
        animator.start()
    }
}
