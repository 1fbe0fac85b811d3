/*
 * Chains two twinkle segments onto a button after the observed animation ends. frames[0] plays
 * first, and a one-shot listener plays frames[1] when it finishes. The list needs at least two
 * entries, or the end callback throws.
 */
package com.oplus.carlink.miniapp.view

import android.animation.Animator

class FrameSequenceListener(
    private val button: CarControlButton,
    frames: ArrayList<CarControlButton.AnimationFrame>,
) : Animator.AnimatorListener {
    private val frames: List<CarControlButton.AnimationFrame> = frames

    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        button.playFrame(frames[0])
        button.binding.twinkleView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                button.playFrame(frames[1])
                // Removes every listener on the twinkle view, so the end of the second segment
                // triggers nothing further.
                button.binding.twinkleView.removeAllAnimatorListeners()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
