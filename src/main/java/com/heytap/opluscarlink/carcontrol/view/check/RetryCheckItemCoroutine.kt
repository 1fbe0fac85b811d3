/*
 * Re-runs one check item: its row is updated on the main thread, then after a 500 ms pause the
 * check runs, the row is refreshed, and the results are re-evaluated.
 */
package com.heytap.opluscarlink.carcontrol.view.check

import checkitem.CheckItem
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun retryCheckItemCoroutine(
    item: CheckItem,
    activity: WelvoFenCheckActivity
) {
    val index = WelvoFenCheckActivity.checkItems.indexOf(item)
    LogUtils2.logDebugLong(
        "WelvoFenCheckActivity",
        "retry check item is :" + activity.currentItem + ",index:" + index
    )

    withContext(Dispatchers.Main) {
        retryCheckItemUpdate(item, activity, index)
    }

    delay(500)
    activity.doCheckItem(item)
    withContext(Dispatchers.Main) {
        retryCheckItemNotify(activity, index)
    }
    // currentItem is cleared only after the check and refresh finish, so it names the retried item
    // for the whole retry.
    activity.currentItem = null
    WelvoFenCheckActivity.checkResult(activity, false)
}
