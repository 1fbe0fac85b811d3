package com.oplus.carlink.data.account

import com.oplus.carlink.domain.utils.LogUtils2
import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcAccountToken
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * [AcCallback] implementation from SDK async calls to coroutine-based continuation.
 *
 * This callback resumes the [Continuation] with the [AcApiResponse], allowing the
 * suspend function [AccountRepository.login] to return a result asynchronously.
 *
 * When [retryEnabled] is `true` and the login response code is `-2016`,
 * a coroutine is launched on the main dispatcher before resuming.
 *
 * AcCallback 实现，将 SDK 异步调用适配为协程 continuation。
 * 当 [retryEnabled] 为 true 且返回码为 -2016 时，先在主线程调度器上启动一个协程，再恢复调用方。
 */
internal class LoginCallback(
    private val continuation: Continuation<AcApiResponse<AcAccountToken>>,
) : AcCallback<AcApiResponse<AcAccountToken>> {

    /**
     * Whether a `-2016` response launches the follow-up coroutine.
     *
     * 返回码为 -2016 时是否启动后续协程。
     */
    private val retryEnabled = true

    /**
     * Called by the SDK when login completes.
     */
    override fun call(response: AcApiResponse<AcAccountToken>) {
        LogUtils2.logDebugLong("AccountRepository", "login: ${response.code} ${response.msg}")
        // The -2016 check only decides whether to launch; the response is still resumed below for
        // every code, including -2016.
        if (retryEnabled && response.code == -2016) {
            // A fresh scope is created on each call and is not tied to the caller, so cancelling
            // the login does not cancel this coroutine.
            CoroutineScope(Dispatchers.Main).launch {
            }
        }
        // launch returns at once, so resuming is never delayed by the launched work.
        continuation.resume(response)
    }
}
