/*
 * Decides the top edge with list-specific checks for AbsListView and for RecyclerView with a
 * LinearLayoutManager, and falls back to canScrollVertically(-1) for other views. The bottom edge
 * always uses canScrollVertically(1).
 */
package refresh

import android.view.View
import android.widget.AbsListView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ViewScrollEdgeChecker :
    ScrollEdgeChecker {
    override fun isAtTop(view: View): Boolean {
        val scrollToTop: Boolean
        if (view is AbsListView) {
            val child = view.getChildAt(0)
            // The view has left the top if the first visible item isn't position 0 or the first
            // child sits above the top padding; an empty list counts as at the top.
            scrollToTop = if (view.getChildCount() > 0) {
                (view.getFirstVisiblePosition() > 0
                        || child.top < view.paddingTop)
            } else {
                false
            }
        } else if (view is RecyclerView) {
            if (view.layoutManager is LinearLayoutManager) {
                val linearLayoutManager = view.layoutManager as LinearLayoutManager
                // Despite its name, this holds the child count.
                val scrollOffset = linearLayoutManager.childCount
                scrollToTop =
                    scrollOffset > 0 && (linearLayoutManager.findFirstVisibleItemPosition() > 0 || view.getChildAt(0).top < view.paddingTop)
            } else {
                scrollToTop = view.canScrollVertically(-1)
            }
        } else {
            scrollToTop = view.canScrollVertically(-1)
        }
        // scrollToTop is true when the view can still scroll upward, so its negation means at top.
        return !scrollToTop
    }

   override fun isAtBottom(view: View): Boolean {
        return !view.canScrollVertically(1)
    }
}
