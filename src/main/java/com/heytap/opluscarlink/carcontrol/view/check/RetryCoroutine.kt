/*
 * Restarts the whole check sequence by delegating to startCheckItem.
 */
package com.heytap.opluscarlink.carcontrol.view.check

internal suspend fun retryCoroutine(activity: WelvoFenCheckActivity) {
    WelvoFenCheckActivity.startCheckItem(activity)
}
