/*
 * Redraws one adapter row at the given position without changing any item's data.
 */
package com.heytap.opluscarlink.carcontrol.view.check

private fun WelvoFenCheckActivity.refreshItem(position: Int) {
    adapter.notifyItemChanged(position)
}
