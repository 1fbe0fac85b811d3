package com.oplus.carlink.data.account

import com.oplus.carlink.domain.utils.LogUtils2
import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.ipc.AcAccountInfo
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * [AcCallback] implementation from SDK async calls to coroutine-based continuation.
 *
 * Wraps the callback-based getAccountInfo API so the caller gets
 * the full [AcApiResponse] wrapper (including error code/msg) and can
 * inspect whether the call succeeded.
 *
 * AcCallback 实现，将 SDK 异步调用适配为协程 continuation。
 * 获取完整的 AcApiResponse 包装器（包含错误码/消息），调用方可判断是否成功。
 */
internal class AccountInfoCallback(
    private val continuation: Continuation<AcApiResponse<AcAccountInfo>>,
) : AcCallback<AcApiResponse<AcAccountInfo>> {
    /**
     * Called by the SDK when getAccountInfo completes, whether it succeeded or failed.
     */
    override fun call(response: AcApiResponse<AcAccountInfo>) {
        LogUtils2.logDebugLong("AccountRepository", "getAccountInfo: ${response.code} ${response.msg}")
        // The response is passed on unchanged for every code, so a failed call reaches the caller
        // as a response to inspect, not as an exception.
        continuation.resume(response)
    }
}
