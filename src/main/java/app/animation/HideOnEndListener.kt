/*
 * Sets a view's alpha to 0 when the animation it listens to ends, and does nothing on the other
 * callbacks. Android also calls onAnimationEnd after a cancel, so the view is hidden in that case
 * too.
 */
package app.animation

import android.animation.Animator
import android.view.View

class HideOnEndListener(private val view: View) : Animator.AnimatorListener {

    override fun onAnimationEnd(animation: Animator) {
        view.alpha = 0f
    }

    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
    }
}
