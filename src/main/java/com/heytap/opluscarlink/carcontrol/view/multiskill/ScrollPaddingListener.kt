/*
 * Sets the top padding of the activity's page scroll view to each reported height and keeps the
 * other paddings. It also turns off padding clipping, so content scrolls through that area.
 */
package com.heytap.opluscarlink.carcontrol.view.multiskill

import com.heytap.opluscarlink.carcontrol.view.utils.HeightChangeListener

class ScrollPaddingListener(private val activity: CarSkillEditActivity) : HeightChangeListener {

    override fun onHeightChanged(height: Int) {
        val pageScrollView = activity.pageScrollView
        pageScrollView.setPadding(
            pageScrollView.paddingLeft,
            height,
            pageScrollView.paddingRight,
            pageScrollView.paddingBottom
        )
        pageScrollView.clipToPadding = false
    }
}
