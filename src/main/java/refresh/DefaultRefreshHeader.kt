/*
 * A pull-to-refresh header that turns the pull distance reported through onPullDistance into
 * states and into the rotation of a loading animation. It starts in IDLE. Pulling past
 * mDragDistanceThreshold moves it to READY and fires haptic feedback. tryStartRefresh then moves
 * it to REFRESH, where the pull distance no longer changes the state. completeRefresh marks it
 * OVER until a pull distance of zero or less resets it to IDLE. When mCanTranslation is set, the
 * whole header follows the finger through translationY.
 */
package refresh

import android.content.Context
import android.os.Parcelable
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.ViewGroup

import app.CarStatusUtils
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.carcontroldetail.TaskRunnable
import com.oplus.anim.EffectiveAnimationView
import nightmode.DarkModeUtil
import ui.ViewUtils

class DefaultRefreshHeader(context: Context) : LoadingHeader(context, null, 0) {
    /**
     * The `!!` throws if resources is null; this height also sets both drag distances in init.
     */
    override val loadingViewHeight: Int =
        context.resources?.getDimensionPixelSize(R.dimen.default_height)!!

    var mDistanceBeginAnimation = 0  // 开始播放下拉动画的距离，即开始旋转的距离
    private val loadingView: EffectiveAnimationView
    val animationView: EffectiveAnimationView?
        get() = loadingView
    private var pullDistance = 0f // 当前下拉距离
    private val isNightMode: Boolean
    private var state = STATE_NONE

    override fun setParent(parent: ViewGroup?) {
        val lp = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        parent?.addView(this, lp)
    }

    init {
        setCanTranslation(true)
        mDistanceBeginAnimation = loadingViewHeight
        // For a height of 100 px, rotation starts after 100 px of pull and READY is reached at 200
        // px.
        mDragDistanceThreshold = loadingViewHeight * 2
        state = STATE_IDLE
        val contentView =
            LayoutInflater.from(context)
                .inflate(R.layout.pull_refresh_header_default, this, false)
        // The inflated content is given exactly loadingViewHeight, not its own layout height.
        addView(contentView, LayoutParams(LayoutParams.MATCH_PARENT, loadingViewHeight))
        loadingView =
            contentView.findViewById<EffectiveAnimationView>(R.id.pull_refresh_loading_view)!!
        isNightMode = DarkModeUtil.isNightMode(CarStatusUtils.applicationContext)
        ViewUtils.setForceDarkAllowed(this, false)
        // The night asset folder and animation are always loaded; isNightMode only picks the
        // haptic type.
        loadingView.setImageAssetsFolder("images_night")
        loadingView.setAnimation("loading_night.json")
        // This matches the 270° reset used when the pull returns to zero.
        loadingView.rotation = 270f
    }

    override fun tryStartRefresh(): Boolean {
        // Refresh starts only after READY has been reached and the header is still pulled at least
        // one header height, so releasing after retracting below that height does not refresh.
        return if ((state == STATE_READY || state == STATE_REFRESH) && pullDistance >= loadingViewHeight) {
            state = STATE_REFRESH
            loadingView?.clearAnimation()
            true
        } else false
    }

    override fun isRefreshAtThreshold(): Boolean {
        // This is an exact float comparison, so it is true only when the reported distance equals
        // the threshold.
        return state == STATE_REFRESH && pullDistance == mDragDistanceThreshold.toFloat()
    }

    override fun onPullDistance(distance: Float) {
        pullDistance = distance
        if (mCanTranslation) {
            translationY = distance
        }
        if (state == STATE_REFRESH) {
            // 当前状态为 STATE_REFRESH, 则跟随手指的移动，不改变状态和播放动画
            return
        }
        // Any non-positive distance, including in OVER, returns to IDLE and rewinds the animation
        // to its first frame.
        if (distance <= 0) {
            state = STATE_IDLE
            loadingView?.let { v ->
                v.visibility = VISIBLE
                v.rotation = 270f
                if (v.isAnimating) {
                    v.cancelAnimation()
                }
                v.setProgress(0f)
            }
        }
        // 当前状态为STATE_IDLE，需要处理下拉动画，直到下拉到最大或者再回弹
        if (state == STATE_IDLE) {
            if (distance > mDistanceBeginAnimation) {
                // Height 100, threshold 200 and distance 150 give pro = 50/100 = 0.5, so the
                // rotation is 270 + 45 = 315°, clamped to the range 270–360°.
                var pro = (distance - mDistanceBeginAnimation) / (mDragDistanceThreshold - mDistanceBeginAnimation)
                if (pro > 1f) {
                    pro = 1f
                }
                if (pro < 0f) {
                    pro = 0f
                }
                val rotation = 270f + 90f * pro
                // While the animation is playing, its own rotation is left alone.
                if (loadingView != null && !loadingView.isAnimating) {
                    loadingView.rotation = rotation
                }
            }
            // This runs only from IDLE, so the haptic fires once for each crossing, not on every
            // move past the threshold.
            if (distance >= mDragDistanceThreshold) {
                state = STATE_READY
                // 自定义的触感反馈类型
                if (isNightMode) {
                    performHapticFeedback(302)
                } else {
                    performHapticFeedback(301)
                }
                loadingView?.visibility = VISIBLE
            }
        }
        // 当前状态为STATE_READY，可以后续播放下拉转圈的动画
        if (state == STATE_READY) {
            // On the same call that enters READY, the rotation jumps from 360° to (distance −
            // threshold)/2; for example, 260 px against 200 gives 30°.
            loadingView?.rotation = (distance - mDragDistanceThreshold) / 2

            // 临界点返回跳STATE_IDLE, 准备
            if (distance <= mDragDistanceThreshold) {
                state = STATE_IDLE
                loadingView?.visibility = VISIBLE
            }
        }
    }

    override val isRefreshing: Boolean
        // 刷新中，则需要播动画
        get() = state == STATE_REFRESH

    // 不恢复子 View 的状态
    override fun dispatchRestoreInstanceState(sparseArray: SparseArray<Parcelable>) {}

    override fun completeRefresh() {
        // In OVER, neither the IDLE branch nor the READY branch runs until the distance drops to
        // zero or below.
        state = STATE_OVER
        if (loadingView != null) {
            loadingView.clearAnimation()
            loadingView.visibility = VISIBLE
        }
    }

    override fun hideAfterDelay() {
        // The runnable is posted on the loading view, so it runs only while that view has a
        // handler.
        loadingView?.postDelayed(TaskRunnable(1, this), 100)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (state == STATE_REFRESH) {
            // Restarts the loading animation if the view is re-attached mid-refresh.
            loadingView.playAnimation()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the animation so it does not keep running while off-window.
        if (loadingView.isAnimating) {
            loadingView.cancelAnimation()
        }
    }

    companion object {
        /**
         * STATE_NONE is only the field's initial value; init replaces it with IDLE.
         */
        const val STATE_NONE = 0
        private const val STATE_IDLE = 1
        private const val STATE_READY = 2
        private const val STATE_REFRESH = 3
        private const val STATE_OVER = 4
    }
}
