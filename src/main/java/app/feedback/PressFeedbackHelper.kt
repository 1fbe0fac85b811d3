package app.feedback

import android.view.View

/**
 * Press feedback of a card or button: the view shrinks a little while pressed and springs back on
 * release.
 */
class PressFeedbackHelper(private val view: View) {

    fun updatePressState(pressed: Boolean) {
        val scale = if (pressed) PRESSED_SCALE else 1f
        view.animate().cancel()
        view.animate().scaleX(scale).scaleY(scale).setDuration(DURATION).start()
    }

    private companion object {
        const val PRESSED_SCALE = 0.92f
        const val DURATION = 200L
    }
}
