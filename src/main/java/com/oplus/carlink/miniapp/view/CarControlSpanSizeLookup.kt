/*
 * A single button takes two grid spans; with any other count, including none, each item takes one
 * span.
 */
package com.oplus.carlink.miniapp.view

import androidx.recyclerview.widget.GridLayoutManager

class CarControlSpanSizeLookup(private val fragment: CarControlDetailFragment) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int) =
        if (fragment.buttonAdapter.items.size == 1) 2 else 1
}
