/*
 * Adds pull-to-refresh overscroll to a scrolling child: when targetView is at its top (header) or
 * bottom (footer, chosen with setIsFooter) and the finger keeps pulling, dispatchTouchEvent moves
 * this layout's own scroll position with damping instead of letting the child scroll. dragOffset
 * holds the pull distance, positive when a header is pulled down and negative when a footer is
 * pulled up, and it is reported to refreshIndicator as it changes. On release the indicator
 * decides whether a refresh starts; the Scroller then animates either to the threshold, where
 * computeScroll fires bounceListener, or back to zero. The caller ends a refresh with
 * setRefreshCompleted.
 */
package com.oplus.carlink.miniapp.refresh

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.Scroller
import refresh.BounceListener
import refresh.EventForwardingHelper
import refresh.LoadingHeader
import refresh.ScrollEdgeChecker
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import kotlin.math.abs

class BounceLayout(context: Context, attrs: AttributeSet?) :
        FrameLayout(context, attrs, 0) {
    // 弹跳监听器
    private var bounceListener: BounceListener? = null
    private var touchDownY = 0f
    /**
     * Y of the first finger at ACTION_DOWN; lastY falls back to it when a pointer lifts.
     */
    private var primaryTouchY = 0f
    private var currentY = 0f
    /**
     * With disallowBounce the content never moves, so this value alone carries the pull.
     */
    private var dragOffset = 0f
    /**
     * Index into the MotionEvent of the pointer whose Y drives the drag.
     */
    private var activePointerIndex = 0
    /**
     * Y of the previous handled event; each move's delta is measured from it.
     */
    private var lastY = 0f
    /**
     * Set when pointers change so the next move resyncs lastY instead of jumping by the distance
     * between fingers.
     */
    private var pointerChanged = false
    /**
     * True while a finger drags the layout and while a refresh holds at the threshold; in both
     * cases computeScroll does nothing.
     */
    private var isBouncing = false
    private var viewHeight = 0f
    private val scroller: Scroller = Scroller(context, COUIMoveEaseInterpolator())
    /**
     * Multiplies the damping divisor during a pull, so a larger value makes the pull stiffer.
     */
    private var dampingCoefficient = 2.5f

    private var isFooter = false

    var eventForwardingHelper: EventForwardingHelper? = null
    var scrollChecker: ScrollEdgeChecker? = null
    var targetView: View? = null
    var refreshIndicator: LoadingHeader? = null
    var mMaxDragDistance = 0
    var mDragDistanceThreshold = 0
        set(value) {
            field = value
            // Copied only to the indicator present at set time; an indicator assigned later does
            // not get it.
            refreshIndicator?.mDragDistanceThreshold = value
        }

    private val initialForward = true
    var forwardEvents = false
    /**
     * Guards onRefresh so it fires once per refresh, until setRefreshCompleted clears it.
     */
    private var isBounceTriggered = false
    /**
     * When true the content is never scrolled; only the indicator sees the pull distance.
     */
    internal var disallowBounce = false
    /**
     * Taken from isRefreshing at each ACTION_DOWN; while refreshing, pushing back toward rest
     * skips the damping coefficient.
     */
    var canPullStart = false

    init {
        ViewConfiguration.get(context).scaledPagingTouchSlop
    }

    fun setRefreshCompleted() {
        if (refreshIndicator != null) {
            refreshIndicator!!.completeRefresh()
        }

        // Clearing isBouncing re-enables computeScroll, so the 500 ms scroll back to zero below
        // can run.
        isBounceTriggered = false
        isBouncing = false

        if (disallowBounce) {
            dragOffset = 0f
            refreshIndicator?.onPullDistance(dragOffset)
        } else {
            // Posting through the indicator runs the return scroll after work already queued on
            // the UI thread.
            refreshIndicator?.post {
                scroller.startScroll(0, scrollY, 0, -scrollY, 500)
                invalidate()
            }
        }
    }


    /**
     * Mirrors the scroller into dragOffset with the drag's sign; when the indicator reports the
     * threshold it fires onRefresh once and freezes the animation there by setting isBouncing.
     */
    override fun computeScroll() {
        if (isBouncing) return
        var scroller2 = scroller
        if (scroller2.computeScrollOffset()) {
            dragOffset = -scroller2.currY.toFloat()
            scrollTo(0, scroller2.currY)

            invalidate()
            if (refreshIndicator != null) {
                refreshIndicator!!.onPullDistance(dragOffset)
                if (refreshIndicator!!.isRefreshAtThreshold() && !isBounceTriggered) {
                    if (bounceListener != null) {
                        bounceListener!!.onRefresh()
                    }
                    isBouncing = true
                    isBounceTriggered = true
                }
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        var helper = eventForwardingHelper
        var checker = scrollChecker
        var target = targetView
        // Without all three collaborators the layout behaves as a plain FrameLayout.
        if (helper == null || checker == null || target == null) {
            return super.dispatchTouchEvent(ev)
        } else {
            var actionMasked = ev.actionMasked
            // Each gesture starts with forwarding off, the first pointer active and lastY at the
            // touch point.
            if (actionMasked == MotionEvent.ACTION_DOWN) {
                Log.d("TestScroll", "ENTER ACTION_DOWN")
                forwardEvents = false
                activePointerIndex = 0
                touchDownY = ev.y
                ev.x
                primaryTouchY = ev.y
                lastY = touchDownY
                if (refreshIndicator != null) {
                    canPullStart = refreshIndicator!!.isRefreshing
                }
                return super.dispatchTouchEvent(ev)
            } else if (actionMasked == MotionEvent.ACTION_MOVE) {
                Log.d("TestScroll", "ENTER ACTION_MOVE")
                currentY = ev.getY(activePointerIndex)
                var f = currentY
                if (pointerChanged) {
                    lastY = f
                }
                // Once the pull reaches mMaxDragDistance, further outward motion is consumed and
                // not passed on; motion back toward rest goes on below.
                if (abs(
                            scrollY
                    ) >= mMaxDragDistance && ((isFooter && lastY >= ev.getY(activePointerIndex))
                            || (!isFooter && lastY <= ev.getY(activePointerIndex)))
                ) {
                    if (pointerChanged) pointerChanged = false
                    return true
                }
                ev.x
                ev.y
                helper.onTouchMove()
                // forwardEvents is only reset here; while a caller has set it and no drag runs,
                // moves go straight to the children.
                if (forwardEvents && !isBouncing) {
                    forwardEvents = initialForward
                    lastY = currentY
                    return super.dispatchTouchEvent(ev)
                }
                f = ev.getY(activePointerIndex)
                val pullingDown = lastY < f
                var negativePullValid = scrollY == 0
                // At rest, pulling down at the top starts a header drag (false) and hands the move
                // to a footer's child (true); pulling up at the bottom does the reverse, and null
                // covers every other case.
                var pullCondition =
                        if (pullingDown &&
                                        negativePullValid &&
                                        checker.isAtTop(target)
                        ) {
                            isFooter
                        } else if (!pullingDown &&
                                        negativePullValid &&
                                        checker.isAtBottom(target)
                        ) {
                            !isFooter
                        } else {
                            null
                        }

                // At rest with real movement the child scrolls; while displaced, on a zero delta,
                // or with disallowBounce and a pull in progress, the move stays with this layout.
                if (pullCondition == null) {
                    if (negativePullValid && !(lastY == f || disallowBounce && dragOffset != 0f)) {
                        lastY = currentY
                        return super.dispatchTouchEvent(ev)
                    }
                } else if (pullCondition) {
                    lastY = currentY
                    return super.dispatchTouchEvent(ev)
                }

                isBouncing = true
                f = currentY - lastY
                // 拖动越接近视图高度阻尼越大，向回拖动且允许时不乘阻尼系数
                val eventOffset =
                        abs(dragOffset / viewHeight).let {
                            if (it == 1f) Int.MAX_VALUE.toFloat() else it
                        }.let { pull ->
                            val canPullCondtion =
                                    if (isFooter) {
                                        canPullStart && f > 0
                                    } else canPullStart && f < 0

                            if (canPullCondtion) {
                                1f / (1 - pull)
                            } else dampingCoefficient * (1f / (1 - pull))
                        }

                var scroll = dragOffset + f / eventOffset
                // A delta that would cross zero stops at zero instead of flipping direction; the
                // positive side is capped here, the negative side only by the scrollY check above.
                if (scroll * dragOffset < 0) {
                    scroll = 0f
                } else if (scroll > mMaxDragDistance.toFloat()) {
                    scroll = mMaxDragDistance.toFloat()
                }

                dragOffset = scroll
                if (!disallowBounce) {
                    // The content moves opposite to dragOffset: a header pull of 120 sets scrollY
                    // to -120.
                    scrollTo(0, (-scroll).toInt())
                }

                pointerChanged = false
                refreshIndicator?.onPullDistance(dragOffset)

                lastY = currentY
                return super.dispatchTouchEvent(ev)
            } else {
                // A new finger takes over the drag from its own position.
                if (actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
                    activePointerIndex = ev.actionIndex
                    lastY = ev.getY(activePointerIndex)
                    pointerChanged = true
                    return super.dispatchTouchEvent(ev)
                } else if (actionMasked == MotionEvent.ACTION_POINTER_UP) {
                    pointerChanged = true
                    // With two pointers the lift leaves one, which is index 0 again; otherwise a
                    // lifted active pointer hands over to index 0, and any other lift makes the
                    // active index pointerCount - 2, the last index once the lifted one is gone.
                    if (ev.pointerCount == 2) {
                        activePointerIndex = 0
                        lastY = primaryTouchY
                    } else {
                        if (activePointerIndex == ev.actionIndex) {
                            activePointerIndex = 0
                            lastY = primaryTouchY
                        } else {
                            activePointerIndex = ev.pointerCount - 2
                        }
                    }
                    return super.dispatchTouchEvent(ev)
                } else if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
                    Log.d("TestScroll", "ENTER ACTION_UP")
                    isBouncing = false
                    forwardEvents = false

                    if (refreshIndicator != null) {
                        if (refreshIndicator!!.tryStartRefresh()) {
                            // With disallowBounce nothing moved, so onRefresh fires right away
                            // with no animation.
                            if (disallowBounce) {
                                if (!isBounceTriggered) {
                                    if (bounceListener != null) {
                                        bounceListener!!.onRefresh()
                                    }
                                    isBounceTriggered = true
                                }
                                return super.dispatchTouchEvent(ev)
                            } else {
                                refreshIndicator?.hideAfterDelay()
                                // The target holds the pull at the threshold: header scrollY -300
                                // with threshold 200 gives f2 = -100, so the scroll ends at -200,
                                // and a footer at 300 ends at 200; computeScroll fires onRefresh
                                // when the indicator reports the threshold.
                                var f2 =
                                        if (isFooter) {
                                            (scrollY - mDragDistanceThreshold)
                                                    .toFloat()
                                        } else {
                                            (scrollY + mDragDistanceThreshold)
                                                    .toFloat()
                                        }

                                scroller.startScroll(
                                        0,
                                        scrollY,
                                        0,
                                        -f2.toInt(),
                                        417
                                )
                                invalidate()
                                return super.dispatchTouchEvent(ev)
                            }
                        }
                    }

                    // No refresh started, so the content slides back to zero over 417 ms.
                    scroller.startScroll(
                            0,
                            scrollY,
                            0,
                            -scrollY,
                            417
                    )
                    invalidate()
                }
                return super.dispatchTouchEvent(ev)
            }
        }
    }

    /**
     * On release after a pull, intercepting sends the children ACTION_CANCEL so the drag does not
     * end in a click.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        var action = ev.action
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            return super.onInterceptTouchEvent(ev)
        } else {
            return if (dragOffset == 0f) super.onInterceptTouchEvent(ev) else true
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Making this layout and each child clickable lets them consume ACTION_DOWN, so the rest
        // of the gesture keeps reaching dispatchTouchEvent.
        isClickable = true

        var i = 0
        var childCount = childCount

        while (i < childCount) {
            if (getChildAt(i) != null) {
                if (!getChildAt(i).isClickable) {
                    getChildAt(i).isClickable = true
                }
            }
            i++
        }

        // Height used as the damping scale; before the first size change it is 0.
        viewHeight = h.toFloat()
    }

    fun setBounceCallBack(callBack: BounceListener?) {
        bounceListener = callBack
    }

    fun setIsFooter(isFooter: Boolean) {
        this.isFooter = isFooter
    }

    fun setmDampingCoefficient(dampingCoefficient: Float) {
        this.dampingCoefficient = dampingCoefficient
    }

    fun setmDisallowBounce(disallowBounce: Boolean) {
        this.disallowBounce = disallowBounce
    }
}
