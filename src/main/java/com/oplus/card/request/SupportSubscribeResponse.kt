/*
 * Passes a support-subscribe reply to an Int ResponseCallback, logging each outcome with the card
 * type.
 */
package com.oplus.card.request

import android.util.Log
import cardrequest.util.CardRequestLog

class SupportSubscribeResponse(
    val cardType: Int,
    val callback: ResponseCallback<Int>,
    callbackOnMain: Boolean
) : ReqResponse<Any>(callbackOnMain) {

    override fun onSuccess(t: Any) {
        // Any Number is accepted and converted to Int, so for example 1L becomes 1.
        val result = (t as Number).toInt()
        callback.onSuccess(result)

        if (CardRequestLog.enabled) Log.d(
            "CardRequestSDK.CardReqFacade",
            CardRequestLog.format("reqIfSupportSubscribe onSuccess,cardType:$cardType,result:$result")
        )
    }

    override fun onFail(errCode: Int, errString: String?) {
        // A null errString is passed on as an empty string, and failures are logged
        // unconditionally.
        callback.onError(errCode, errString ?: "")

        Log.e(
            "CardRequestSDK.CardReqFacade",
            CardRequestLog.format(
                "reqIfSupportSubscribe onFail,cardType:$cardType,errCode:" +
                        "$errCode,errString:$errString"
            )
        )
    }
}
