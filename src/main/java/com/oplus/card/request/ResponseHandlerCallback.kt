/*
 * Handles reply Messages for CardServiceReqProxy, using message.what as the key of a pending
 * ReqResponse. The matching response is removed, its code and result are read from the bundle on
 * the card request dispatcher, and onSuccess or onFail then runs there or on the main thread.
 * After every message the proxy may unbind through unbindIfIdle.
 */
package com.oplus.card.request

import android.os.Handler
import android.os.Message
import android.util.Log
import cardrequest.util.CardRequestLog
import com.oplus.card.thread.DispatchersUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ResponseHandlerCallback(val proxy: CardServiceReqProxy) :
    Handler.Callback {
    override fun handleMessage(message: Message): Boolean {
        proxy.run {
            Log.i(
                "CardRequestSDK.CardServiceReqProxy",
                CardRequestLog.format("receive: " + message.what)
            )
            message.data.apply {
                // Sets the bundle's class loader so that parcelable values can be unmarshalled
                // with this SDK's classes.
                classLoader = CardServiceReqProxy::class.java.classLoader
            }
            // Because the entry is removed, a repeated or unknown what is ignored and only the
            // first reply reaches a response.
            pendingRequests.remove(message.what)?.let { resp ->
                val data = message.data
                CoroutineScope(DispatchersUtil.cardRequestDispatcher).launch {
                    val result: Any? = runCatching {
                        resp.apply {
                            errCode = data.getInt("code", ResultErrorCode.SUCCESS.value)
                            resp.errString = "onResponse code: " + resp.errCode
                        }
                        // A missing code counts as success, and result is read only on success.
                        // For example, code -2 yields null, which leads to onFail(-2, "onResponse
                        // code: -2").
                        if (resp.errCode == ResultErrorCode.SUCCESS.value) data["result"] else null
                    }.onFailure { error ->
                        resp.apply {
                            // Any exception while reading the bundle turns into CLIENT_EXCEPTION
                            // (-101), carrying the exception's message.
                            errCode = ResultErrorCode.CLIENT_EXCEPTION.value
                            errString = error.message.toString()
                        }
                        Log.e(
                            "CardRequestSDK.ReqResponse",
                            CardRequestLog.format("onResponse,error: $error")
                        )
                    }.getOrNull()
                    Log.i(
                        "CardRequestSDK.ReqResponse",
                        CardRequestLog.format("onResponse code: " + resp.errCode)
                    )
                    val runnable = Runnable {
                        // A success code whose result is null still goes to onFail.
                        if (result != null) {
                            if (resp.errCode == ResultErrorCode.SUCCESS.value) resp.onSuccess(
                                result
                            ) else resp.onFail(resp.errCode, resp.errString)
                        } else {
                            resp.onFail(resp.errCode, resp.errString)
                        }
                    }
                    if (resp.callbackOnMain) {
                        withContext(Dispatchers.Main) {
                            runnable.run()
                        }
                    } else {
                        runnable.run()
                    }
                }
            }
            unbindIfIdle()
        }
        // Returning true marks the message as handled.
        return true
    }
}
