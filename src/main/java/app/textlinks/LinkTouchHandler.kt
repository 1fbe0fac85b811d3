/*
 * Routes touches on a TextView's text to its spans. A down press marks the first
 * HighlightClickableSpan under the finger as pressed and redraws, and a release, cancel or outside
 * touch clears it. A release over any ClickableSpan fires its click and consumes the event. Every
 * other event, including releases over no span, falls through to LinkMovementMethod.
 */
package app.textlinks

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.widget.TextView

object LinkTouchHandler : LinkMovementMethod() {
    /**
     * Singleton state shared by every TextView using this handler, so only one span is pressed at
     * a time; a new down press is ignored until this is cleared.
     */
    var pressedSpan: HighlightClickableSpan? = null

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val x = event.x.toInt()
            val y = event.y.toInt()
            // Touch coordinates are shifted into layout space: x 120 with 20 padding and scrollX
            // 30 gives 100, then 130.
            val rx = x - widget.totalPaddingLeft
            val ry = y - widget.totalPaddingTop
            val scrollRX = widget.scrollX + rx
            val scrollRY = widget.scrollY + ry
            val line = widget.layout.getLineForVertical(scrollRY)
            val offset = widget.layout.getOffsetForHorizontal(line, scrollRX.toFloat())
            val links = buffer.getSpans(offset, offset, HighlightClickableSpan::class.java)
            if (pressedSpan == null) {
                if (links.isNotEmpty()) {
                    val pressedLink = links[0]
                    pressedLink.isPressed = true
                    widget.invalidate()
                    pressedSpan = pressedLink
                }
            }
        } else if (event.action == MotionEvent.ACTION_UP
            || event.action == MotionEvent.ACTION_CANCEL
            || event.action == MotionEvent.ACTION_OUTSIDE
        ) {
            if (pressedSpan != null) {
                pressedSpan!!.isPressed = false
                pressedSpan = null
                widget.invalidate()
            }
        }

        if (event.action == MotionEvent.ACTION_UP) {
            val x = event.x.toInt()
            val y = event.y.toInt()
            val rx = x - widget.totalPaddingLeft
            val ry = y - widget.totalPaddingTop
            val scrollRX = widget.scrollX + rx
            val scrollRY = widget.scrollY + ry
            val line = widget.layout.getLineForVertical(scrollRY)
            val offset = widget.layout.getOffsetForHorizontal(line, scrollRX.toFloat())
            val links = buffer.getSpans(offset, offset, ClickableSpan::class.java)
            if (links.isNotEmpty()) {
                val link = links[0]
                val linkStart = buffer.getSpanStart(link)
                val linkEnd = buffer.getSpanEnd(link)
                // The range is inclusive, so an offset at the span's end still clicks; touches
                // scrolled above or below the view's measured height clear the selection instead.
                if (offset in linkStart..linkEnd) {
                    if (scrollRY > widget.measuredHeight || scrollRY < 0) {
                        Selection.removeSelection(buffer)
                    } else {
                        link.onClick(widget)
                    }
                } else {
                    Selection.removeSelection(buffer)
                }
                // Returning true consumes the release so LinkMovementMethod does not handle it
                // again.
                return true
            }
            Selection.removeSelection(buffer)
        }
        return super.onTouchEvent(widget, buffer, event)
    }
}
