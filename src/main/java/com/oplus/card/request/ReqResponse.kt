/*
 * Base class for a request's reply: subclasses override onSuccess and onFail, while errCode and
 * errString carry the status, which starts at SUCCESS (0).
 */
package com.oplus.card.request

import com.oplus.card.thread.DispatchersUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class ReqResponse<T>(
    //是否在主线程回调
    val callbackOnMain: Boolean = true
) {

    var errCode = 0
    var errString: String? = null

    open fun onSuccess(t: T) {

    }

    open fun onFail(errCode: Int, errString: String?) {

    }

    /**
     * Launches onFail in a new scope on the main dispatcher or the card request dispatcher, chosen
     * by callbackOnMain, so the caller does not wait for it.
     */
    fun onFailResponse(errCode: Int, errString: String?) {
        val dispatcher =
            if (callbackOnMain) Dispatchers.Main else DispatchersUtil.cardRequestDispatcher
        CoroutineScope(dispatcher).launch {
            onFail(errCode, errString)
        }
    }

    init {
        errCode = ResultErrorCode.SUCCESS.value
    }
}
