/*
 * Base panel fragment for car control bottom sheets. When shown, it tints the background of the
 * parent bottom sheet dialog. setPaddingBottom places an insets listener on the activity's decor
 * view to pad a scroll view by the navigation bar height, and onDestroyView removes it. Touches
 * outside the panel dismiss it through the parent fragment, and back-key setup is overridden to do
 * nothing.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.res.Configuration
import android.os.Build
import android.view.MotionEvent
import android.view.View
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.viewmodel.CreationExtras
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.panel.COUINavigationBarUtil
import com.garberex.appcompat.panel.COUIPanelFragment
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.utils.dismissBottomSheetFragment
import com.heytap.opluscarlink.commonlayer.utils.ScreenUtils
import kotlin.math.max
import theme.ThemeAttrResolver

open class BaseCarControlFragment : COUIPanelFragment() {

    companion object {
        const val TAG = "BaseCarControlFragment"
        /**
         * Consumes every outside touch by returning true, but dismisses only on ACTION_UP, so down
         * and move events just get swallowed.
         */
        private fun onOutsideTouch(fragment: BaseCarControlFragment, view: View, event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_UP -> {
                    fragment.dismissPanel()
                }
            }
            return true
        }
    }

    override val defaultViewModelCreationExtras: CreationExtras
        get() {
            return CreationExtras.Empty
        }

    override fun onShow(transition: Boolean?) {
        super.onShow(transition)

        // Safe casts: if the parent is not a bottom sheet dialog fragment, or its dialog is
        // another type, the tint is skipped.
        val bottomSheetDialog = (this.parentFragment as? COUIBottomSheetDialogFragment)?.dialog as? COUIBottomSheetDialog
        bottomSheetDialog?.setPanelBackgroundTintColor(
            ThemeAttrResolver.resolveColor(
                R.attr.couiColorSurfaceWithCard,
                context
            )
        )
    }

    /**
     * 处理屏幕的padding
     */
    fun setPaddingBottom(scrollView: Int) {
        // The listener sits on the activity's decor view and replaces any listener already there;
        // onDestroyView clears it.
        requireActivity().window.decorView.setOnApplyWindowInsetsListener { _, insets ->
            val context = this.context ?: return@setOnApplyWindowInsetsListener insets
            // Padding is applied only on the default screen type in portrait; otherwise the insets
            // pass through unchanged.
            if (ScreenUtils.getCurrentScreenType(context) == ScreenUtils.ScreenType.SCREEN_TYPE_DEFAULT
                && context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Takes the largest of three heights, e.g. navigation 0, tappable 48 and util 126
                // gives 126.
                val navigationBarInsets = max(
                    WindowInsetsCompat.toWindowInsetsCompat(insets).getInsets(WindowInsetsCompat.Type.navigationBars()).bottom,
                    max(
                        WindowInsetsCompat.toWindowInsetsCompat(insets).getInsets(WindowInsetsCompat.Type.tappableElement()).bottom,
                        COUINavigationBarUtil.getNavigationBarHeight(context)
                    )
                )
                // Only on Android 14 and later with button navigation; gesture navigation leaves
                // padding alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && !COUINavigationBarUtil.isGestureNavigation(context)) {
                    // The parameter is a view id; this local of the same name holds the view found
                    // in this fragment's layout.
                    val scrollView = view?.findViewById<View>(scrollView)
                    scrollView?.setPadding(
                        scrollView.paddingLeft,
                        scrollView.paddingTop,
                        scrollView.paddingRight,
                        navigationBarInsets
                    )
                    scrollView?.requestLayout()
                }
            }
            // The insets are returned as they came, not consumed.
            insets
        }
    }

    override fun onDestroyView() {
        activity?.window?.decorView?.setOnApplyWindowInsetsListener(null)
        super.onDestroyView()
    }

    /**
     * Left empty, so this fragment sets up no back-key listener.
     */
    override fun initOnBackKeyListener() {
    }

    fun initOutSideViewClickListener() {
        setOutSideViewOnTouchListener {
                view, motionEvent -> onOutsideTouch(this, view, motionEvent)
        }
    }

    /**
     * 关闭 Panel
     */
    fun dismissPanel() {
        // Does nothing once the fragment is detached from its activity; the parent does the
        // dismissal, with an empty completion callback.
        activity?.let { activity ->
            (this.parentFragment as COUIBottomSheetDialogFragment).dismissBottomSheetFragment(activity) { }
        }
    }

}
