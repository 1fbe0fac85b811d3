package com.heytap.opluscarlink.carcontrol.view.check

import android.animation.Animator
import kotlinx.coroutines.CancellableContinuation

/**
 * End resumes the first continuation with true. Cancel cancels the second without a cause, so its
 * waiter gets CancellationException.
 */
class ContinuationAnimatorListener(
    private val resumeOnEnd: CancellableContinuation<Boolean>,
    private val resumeOnCancel: CancellableContinuation<Boolean?>
) : Animator.AnimatorListener {

    override fun onAnimationStart(animator: Animator) {

    }

    override fun onAnimationEnd(animator: Animator) {
        this.resumeOnEnd.resumeWith(Result.success(true))
    }

    override fun onAnimationCancel(animator: Animator) {
        this.resumeOnCancel.cancel(null)
    }

    override fun onAnimationRepeat(animator: Animator) {

    }

}
