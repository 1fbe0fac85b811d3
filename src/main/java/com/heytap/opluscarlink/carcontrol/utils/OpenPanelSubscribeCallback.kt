/*
 * Adapts a subscribe callback to a suspended coroutine, resuming it with the raw result code so
 * the caller interprets it.
 */
package com.heytap.opluscarlink.carcontrol.utils

import com.oplus.assistantscreen.subscribe.ISubscribeCallBack
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class OpenPanelSubscribeCallback(private val continuation: CancellableContinuation<Int>) : ISubscribeCallBack {
    override fun callBack(result: Int) {
        LogUtils2.logDebugLong("CardRequestUtils", "openPanelAndSubscribe callBack: $result")
        continuation.resume(result)
    }
}
