/*
 * Adapts a subscribe callback to a suspended coroutine, resuming it with true only when the result
 * code is 10000 and with false for any other code.
 */
package com.heytap.opluscarlink.carcontrol.utils

import com.oplus.assistantscreen.subscribe.ISubscribeCallBack
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class IsSubscribeEnableCallback(private val continuation: CancellableContinuation<Boolean>) : ISubscribeCallBack {
    override fun callBack(result: Int) {
        LogUtils2.logDebugLong("CardRequestUtils", "isSubscribeEnable result: $result")
        continuation.resume(result == 10000)
    }
}
