/*
 * Dismisses the given car alerts as card-sourced, waiting 400 ms first if the app is still
 * launching.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.app.Application
import com.heytap.opluscarlink.carcontrol.alert.CalnoMexManager
import com.heytap.opluscarlink.AppLaunchState
import com.oplus.carlink.domain.entity.calnomex.CalnoMex
import com.oplus.carlink.domain.entity.calnomex.DismissSourceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.handleDisMissCard(context: Application, calnoMexList: List<CalnoMex>){
    if (AppLaunchState.isLaunching(context)) {
        //延迟400毫秒
        delay(400)
    }
    // Launched as a child of the receiver scope, so this function returns without waiting for the
    // dismissal, and runCatching discards any exception it throws.
    launch {
        kotlin.runCatching {
            CalnoMexManager.dismissCarAlerts(DismissSourceType.CARD,calnoMexList)
        }
    }
}
