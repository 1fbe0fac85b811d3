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
 * Resumes the [Continuation] with the [AcApiResponse] containing the
 * refreshed account token, used by [AccountRepository.refreshToken].
 *
 * AcCallback 实现，将 SDK 异步调用适配为协程 continuation。
 * 提供刷新后的账户凭据，由 refreshToken() 使用。
 */
internal class RefreshTokenCallback(
    private val continuation: Continuation<AcApiResponse<AcAccountToken>>,
) : AcCallback<AcApiResponse<AcAccountToken>> {
    /**
     * Called by the SDK when refreshToken completes, successfully or not.
     */
    override fun call(response: AcApiResponse<AcAccountToken>) {
        LogUtils2.logDebugLong("AccountRepository", "refreshToken: ${response.code} ${response.msg}")
        // Every response is forwarded unchanged, including error codes, so refreshToken's caller
        // must check the code before using the token.
        continuation.resume(response)
    }
}
