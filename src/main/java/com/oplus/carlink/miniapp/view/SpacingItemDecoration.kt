/*
 * Adds a top gap to every item from adapter position 2 onward, so the first two items sit flush; a
 * view without a position (-1) gets no gap.
 */
package com.oplus.carlink.miniapp.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(context: Context, dpValue: Int) : RecyclerView.ItemDecoration() {

    /**
     * Converts dp to pixels, truncated: 8 dp at density 2.75 gives 22 px.
     */
    private val spacing: Int =
        (dpValue * context.resources.displayMetrics.density).toInt()

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        if (position >= 2) {
            outRect.top = spacing
        }
    }
}
