/*
 * Sets the item's state to 1 and redraws its row; position must be that item's index in the
 * adapter.
 */
package com.heytap.opluscarlink.carcontrol.view.check

import checkitem.CheckItem

fun WelvoFenCheckActivity.markItemChecked(item: CheckItem, position: Int) {
    with(item) {
        state = 1
        adapter.notifyItemChanged(position)
    }
}
