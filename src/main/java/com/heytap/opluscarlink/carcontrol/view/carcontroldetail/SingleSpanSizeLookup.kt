/*
 * Gives every grid position one span, so each item fills one column.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

import androidx.recyclerview.widget.GridLayoutManager

internal class SingleSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int = 1

}
