package touch

import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * Tracks whether a gesture is still a click: it stops being one once the finger moves further
 * than touchSlop from where it went down.
 */
open class BaseTouchListener : View.OnTouchListener {
    var isClick = true
    var downPoint = PointF()
    var touchSlop = 0

    override fun onTouch(view: View?, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isClick = true
                downPoint.set(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> {
                if (abs(event.x - downPoint.x) > touchSlop || abs(event.y - downPoint.y) > touchSlop) {
                    isClick = false
                }
            }
        }
        return false
    }
}
