/*
 * Opens the car's BLE lock through the wallet provider, stores the outcome as the item's state,
 * and refreshes that row.
 */
package com.heytap.opluscarlink.carcontrol.view.check

import checkitem.CheckItem
import com.oplus.carlink.data.rke.WalletProviderManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun openBleLockCoroutine(
    activity: WelvoFenCheckActivity,
    item: CheckItem,
    index: Int
) {
    val success = WalletProviderManager.openBleLock(
        activity, activity.companyId, activity.carId
    )
    // state 2 when the lock opened, 3 when it did not
    if (success) {
        item.state = 2
    } else {
        item.state = 3
    }

    // Only the adapter refresh is switched to the main thread; checkResult afterwards runs in the
    // caller's context.
    withContext(Dispatchers.Main) {
        activity.adapter.notifyItemChanged(index)
    }
    WelvoFenCheckActivity.checkResult(activity,false)
}
