/*
 * Moves the progress bar, over 100 ms, to the share of items checked through the given position,
 * then refreshes that row; after the last item it waits 400 ms and reports the final result.
 */
package com.heytap.opluscarlink.carcontrol.view.check

import android.animation.ValueAnimator
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.delay

internal suspend fun startCheckItemAnimation(
    activity: WelvoFenCheckActivity,
    position: Int
) {
    // With 4 items, position 1 gives 2 / 4 * 100 = 50; for any position inside the list the value
    // stays between 0 and 100, which % 101 leaves unchanged.
    val progress =
        ((position + 1) * 1.0f / WelvoFenCheckActivity.checkItems.size * 100).toInt() % 101
    LogUtils2.logDebugLong(
        "WelvoFenCheckActivity",
        "progress:$progress"
    )
    ValueAnimator.ofInt(activity.progressBar.progress, progress).run {
        duration = 100
        interpolator = COUIMoveEaseInterpolator()
        addUpdateListener { activity.progressBar.progress = it.animatedValue as Int }
        start()
    }

    activity.adapter.notifyItemChanged(position)

    if (position == WelvoFenCheckActivity.checkItems.size - 1) {
        delay(400)
        WelvoFenCheckActivity.checkResult(activity, true)
    }
}
