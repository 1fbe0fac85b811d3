/*
 * Computes a height from the app bar's measured height and passes it to a HeightChangeListener. It
 * runs as a Runnable, so it needs to run after layout, because measuredHeight is 0 until the bar
 * has been measured.
 */
package com.heytap.opluscarlink.carcontrol.view.utils

import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.appbar.AppBarLayout
import com.heytap.opluscarlink.R

class AppBarHeightAdjuster(
    private val appBarLayout: AppBarLayout,
    private val activity: AppCompatActivity,
    private val listener: HeightChangeListener?
) : Runnable {
    /**
     * Fixed at 1, so only the first branch of run ever executes.
     */
    private val mode: Int = 1
    override fun run() {
        var height = appBarLayout.measuredHeight
        when (mode) {
            1 -> {
                val categoryTopPadding = activity.resources.getDimensionPixelSize(R.dimen.category_top_padding)
                val backgroundHeight = activity.resources.getDimensionPixelSize(R.dimen.divider_background_height)
                // Example: a measured height of 200 with padding 24 and background 8 reports 216.
                height = height + categoryTopPadding - backgroundHeight
            }
            2, 3 -> {
                val categoryTopPadding = activity.resources.getDimensionPixelSize(R.dimen.list_to_ex_top_padding)
                val backgroundHeight = activity.resources.getDimensionPixelSize(R.dimen.divider_background_height)
                height = height + categoryTopPadding - backgroundHeight
            }
        }
        listener?.onHeightChanged(height)
    }
}
