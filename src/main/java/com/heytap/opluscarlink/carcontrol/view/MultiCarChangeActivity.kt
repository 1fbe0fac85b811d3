/*
 * Shows MultiCarListFragment as the main panel of a bottom sheet dialog, on top of a transparent
 * activity. The slide-from-bottom transition is set before super.onCreate. Height, max-height
 * display and dragging are configured only after show() is called.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.os.Bundle
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.view.base.BaseTransparentActivity
import com.oplus.carlink.domain.utils.LogUtils2

class MultiCarChangeActivity : BaseTransparentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        LogUtils2.logDebugLong(TAG, "onCreate")
        overridePendingTransition(R.anim.fragment_slide_bottom_enter, R.anim.fragment_slide_bottom_exit)
        super.onCreate(savedInstanceState)

        val mainFragment = MultiCarListFragment()
        val bottomSheetFragment = COUIBottomSheetDialogFragment()
        bottomSheetFragment.setMainPanelFragment(mainFragment)
        bottomSheetFragment.show(supportFragmentManager, "bottom sheet")
        // The height is fixed at 1500 and dragging is turned off, so the sheet cannot be swiped.
        bottomSheetFragment.setHeight(1500)
        bottomSheetFragment.setIsShowInMaxHeight(true)
        bottomSheetFragment.setDraggable(false)
    }

    override fun onDestroy() {
        LogUtils2.logDebugLong(TAG, "onDestroy")
        super.onDestroy()
    }

    companion object {
        private const val TAG = "MultiCarChangeActivity"
    }
}
