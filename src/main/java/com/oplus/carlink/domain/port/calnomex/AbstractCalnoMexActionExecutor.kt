package com.oplus.carlink.domain.port.calnomex

import kotlinx.coroutines.withTimeout
import bridge.ProcessRequest

/**
 * 通过 [processRequest] 执行动作请求的抽象执行器类。
 * @see [processRequest] 用于执行请求的接口。
 * @see [methodName] 请求的方法名称，用于标识特定功能的入口。
 */
abstract class AbstractCalnoMexActionExecutor(
    private val processRequest: ProcessRequest,
    private val methodName: String
) {

    /**
     * 在 5 秒超时内执行动作，结果为空时按 "{}" 交给 [block] 处理。
     */
    suspend fun <R> execute(action: String, params: String, block: (String) -> R): R {
        // The 5000 ms limit covers both the remote call and block; on expiry withTimeout throws
        // TimeoutCancellationException instead of returning.
        return withTimeout(5000L) {
            val result: String? = processRequest.request(methodName, action, params)
            return@withTimeout block.invoke(result ?: "{}")
        }
    }

}
