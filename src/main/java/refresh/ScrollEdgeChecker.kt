/*
 * Lets callers test a scrollable view's edges without knowing its concrete type.
 */
package refresh

import android.view.View

/**
 * 判断是否在顶部、底部
 */
interface ScrollEdgeChecker {
    fun isAtTop(view: View): Boolean
    fun isAtBottom(view: View): Boolean
}
