/*
 * Adds vertical gaps between the rows of a four-column grid.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingItemDecoration(private val rowSpacing: Int) : RecyclerView.ItemDecoration() {

    /**
     * grid的列数
     */
    private val spanCount = 4

    /**
     * 边缘间距
     */
    private val edgeSpacing = 0f

    /**
     * 是否包含边缘间距
     */
    private val includeEdge = false

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)

        val position = parent.getChildAdapterPosition(view)

        // 按列计算左右间距，非首行设置行间距
        val column = position % spanCount
        if (includeEdge) {
            outRect.left = (edgeSpacing - column * edgeSpacing / spanCount).toInt()
            outRect.right = ((column + 1) * edgeSpacing / spanCount).toInt()
            if (position < edgeSpacing) {
                outRect.top = edgeSpacing.toInt()
            }
            outRect.bottom = rowSpacing
        } else {
            // With includeEdge false, only a top offset is set, and only for items past the first
            // row. Position 5 sits in row two and gets rowSpacing above it, while position 3 gets
            // none. A view with no adapter position (-1) also gets none, and left and right stay
            // at 0.
            if (position >= spanCount) {
                outRect.top = rowSpacing
            }
        }

    }
}
