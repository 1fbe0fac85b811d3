/*
 * Reports touch down and up/cancel on a preference's item view to a press feedback helper, but
 * only while that view exists and is enabled.
 */
package app.card.ui

import android.view.MotionEvent
import android.view.View
import com.garberex.appcompat.card.COUIPressFeedbackJumpPreference
import app.feedback.PressFeedbackHelper

class PressFeedbackTouchListener(
    val jumpPreference: COUIPressFeedbackJumpPreference,
    val feedbackHelper: PressFeedbackHelper
) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val itemView = jumpPreference.z0
        if (itemView != null && itemView.isEnabled) {
            when (event.action) {
                0 -> feedbackHelper.updatePressState(true)
                // 0, 1 and 3 are MotionEvent ACTION_DOWN, ACTION_UP and ACTION_CANCEL; move events
                // leave the press state unchanged.
                1, 3 -> feedbackHelper.updatePressState(false)
            }
        }
        // Returning false leaves the event unconsumed, so normal click handling still runs.
        return false
    }
}
