package com.oplus.carlink.data.account

import com.oplus.carlink.domain.utils.LogUtils2
import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcAccountToken
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * [AcCallback] implementation from SDK async calls to coroutine-based continuation.
 *
 * Converts the callback-style [AcCallback] from the SDK into
 * a [Continuation] resume. When the SDK completes the getAccountToken call,
 * this callback delivers the [AcApiResponse] of [AcAccountToken]
 * to the waiting caller.
 *
 * Logs the response code, message and ssoid.
 *
 * AcCallback 实现，将 SDK 异步调用适配为协程 continuation。
 * 回调时投递 AcAccountToken 的 AcApiResponse，并记录返回码、消息和 ssoid。
 */
internal class AccountTokenCallback(
    private val continuation: Continuation<AcApiResponse<AcAccountToken>>,
) : AcCallback<AcApiResponse<AcAccountToken>> {
    /**
     * Called by the SDK when getAccountToken completes.
     */
    override fun call(response: AcApiResponse<AcAccountToken>) {
        val code = response.code
        val msg = response.msg
        // On failure the response may carry no data, so ssoid is read null-safely and logs as
        // "null" rather than throwing.
        val ssoid = response.data?.ssoid
        LogUtils2.logDebugLong("AccountRepository", "getAccountToken: $code, msg: $msg, ssoid: $ssoid")
        // Resumes with the full response regardless of code, so the caller decides how to treat
        // errors.
        continuation.resume(response)
    }
}
