/*
 * Shows the add-car activity's width frame once a positive height is reported; a height of zero or
 * less leaves its visibility unchanged, so it is never hidden here.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.view.View
import com.heytap.opluscarlink.carcontrol.view.utils.HeightChangeListener

class AddCarProgressListener(val activity: AddCarActivity) : HeightChangeListener {
    override fun onHeightChanged(currentHeight: Int) {
        val progressView = activity.binding.widthFrame
        if (currentHeight > 0) {
            progressView.visibility = View.VISIBLE
        }
    }
}
