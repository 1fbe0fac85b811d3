/*
 * Resets the check screen: the progress bar goes to zero and every shared check item is marked
 * unchecked, then the whole list is redrawn.
 */
package com.heytap.opluscarlink.carcontrol.view.check

internal suspend fun resetCheckItemCoroutine(activity: WelvoFenCheckActivity) {
    activity.progressBar.progress = 0
    // state 1: not yet checked
    for (item in WelvoFenCheckActivity.checkItems) {
        item.state = 1
    }
    activity.adapter.notifyDataSetChanged()
}
