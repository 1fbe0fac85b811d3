/*
 * GridLayoutManager that never reports vertical scrollability, so a RecyclerView using it does not
 * scroll vertically.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

class NonScrollingGridLayoutManager(context: Context, spanCount:Int) : GridLayoutManager(context, spanCount) {
    override fun canScrollVertically(): Boolean {
        return false
    }

}
