/*
 * Passes a subscribed-cards reply to a ResponseCallback, casting the result to a list of
 * CardShowInfo and logging it with the card type.
 */
package com.oplus.card.request

import android.util.Log
import cardrequest.util.CardRequestLog
import com.oplus.cardservice.repository.request.data.CardShowInfo

class SubscribedCardsResponse(
    val cardType: Int,
    val callback: ResponseCallback<List<CardShowInfo>>,
    callbackOnMain: Boolean
) : ReqResponse<Any>(callbackOnMain) {

    override fun onSuccess(t: Any) {
        // The cast only checks that t is a List, because element types are erased at runtime.
        val result = t as List<CardShowInfo>
        callback.onSuccess(result)

        // Successes are logged only when CardRequestLog.enabled is set.
        if (CardRequestLog.enabled) Log.d(
            "CardRequestSDK.CardReqFacade",
            CardRequestLog.format("reqSubscribedCards onSuccess,cardType:$cardType,result:$result")
        )
    }

    override fun onFail(errCode: Int, errString: String?) {
        // A null errString reaches the callback as an empty string, and the failure is always
        // logged.
        callback.onError(errCode, errString ?: "")

        Log.e(
            "CardRequestSDK.CardReqFacade",
            CardRequestLog.format(
                "reqSubscribedCards onFail,cardType:$cardType,errCode:" +
                        "$errCode,errString:$errString"
            )
        )
    }
}
