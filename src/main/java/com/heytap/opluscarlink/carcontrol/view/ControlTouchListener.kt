package com.heytap.opluscarlink.carcontrol.view

import android.view.MotionEvent
import android.view.View
import com.oplus.carlink.miniapp.view.CarControlButton

/**
 * Press feedback of a control: kind 1 is the mini app's [CarControlButton], which shrinks a little
 * while pressed. The touch is never consumed, so the click still arrives.
 */
class ControlTouchListener(private val kind: Int, private val target: Any) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (kind) {
            1 -> {
                val button = target as CarControlButton
                // A disabled button gives no feedback.
                if (!button.isEnabled) return false
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> v.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(PRESS_DURATION).start()
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                        v.animate().scaleX(1f).scaleY(1f).setDuration(PRESS_DURATION).start()
                }
            }
        }
        return false
    }

    private companion object {
        const val PRESSED_SCALE = 0.92f
        const val PRESS_DURATION = 200L
    }
}
