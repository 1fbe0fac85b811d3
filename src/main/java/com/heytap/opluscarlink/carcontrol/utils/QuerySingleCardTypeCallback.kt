/*
 * Adapts a card query callback to a suspended coroutine that resumes with 1 or 2. It resumes with
 * 1 when the first returned card is shown in the launcher or assistant screen. It resumes with 2
 * in every other case: an empty list, a card shown in neither place, or a query error.
 */
package com.heytap.opluscarlink.carcontrol.utils

import com.oplus.card.request.ResponseCallback
import com.oplus.cardservice.repository.request.data.CardShowInfo
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class QuerySingleCardTypeCallback(private val continuation: CancellableContinuation<Int>) :
        ResponseCallback<List<CardShowInfo>> {
    override fun onSuccess(resp: List<CardShowInfo>) {
        if (resp.isEmpty()) {
            continuation.resume(2)
        } else {
            // Only the first card in the response is examined; any further entries are ignored.
            val cardShowInfo = resp[0]
            LogUtils2.logDebugLong("CardRequestUtils", "querySingleCardType cardShowInfo: $cardShowInfo")
            if (cardShowInfo.isInLauncher() || cardShowInfo.isInAssistantScreen()) {
                // 服务卡已订阅
                continuation.resume(1)
            } else {
                continuation.resume(2)
            }
        }
    }

    override fun onError(code: Int, message: String) {
        LogUtils2.logError("CardRequestUtils", "querySingleCardType reqSubscribedCards fail: errCode=${code}")
        // An error resumes with the same value as "not subscribed", so the caller cannot tell a
        // failed query from an absent card.
        continuation.resume(2)
    }
}
