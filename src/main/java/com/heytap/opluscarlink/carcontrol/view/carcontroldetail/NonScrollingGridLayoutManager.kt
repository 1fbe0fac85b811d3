package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import androidx.recyclerview.widget.GridLayoutManager

class NonScrollingGridLayoutManager(spanCount:Int) : GridLayoutManager(spanCount) {
    /**
     * Always returns false. The class adds no other state.
     */
    override fun g(): Boolean {
        return false
    }

}
