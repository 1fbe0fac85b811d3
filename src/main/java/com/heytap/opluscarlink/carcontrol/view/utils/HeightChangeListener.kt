/*
 * Receives a newly computed height in pixels, as reported by AppBarHeightAdjuster.
 */
package com.heytap.opluscarlink.carcontrol.view.utils

interface HeightChangeListener {
    fun onHeightChanged(height: Int)
}
