/*
 * An abstract FrameLayout base for pull-to-refresh headers. It keeps the translation flag and the
 * refresh threshold that subclasses read and set, and it declares the state hooks a controller
 * calls while dragging.
 */
package refresh

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

abstract class LoadingHeader(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr) {
    var mCanTranslation = false // 是否跟随手势位移
    /**
     * Subclasses assign this in pixels and compare pull distances against it.
     */
    var mDragDistanceThreshold = 0 // 开始刷新的阈值
    abstract fun setParent(parent: ViewGroup?)
    abstract val loadingViewHeight: Int
    abstract fun tryStartRefresh(): Boolean
    abstract fun isRefreshAtThreshold(): Boolean
    abstract fun onPullDistance(distance: Float) // 滑动过程调用
    fun setCanTranslation(canTranslation: Boolean) {
        mCanTranslation = canTranslation
    }
    abstract val isRefreshing: Boolean // 是否正在刷新
    abstract fun completeRefresh()
    abstract fun hideAfterDelay()
}
