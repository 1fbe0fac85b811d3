/*
 * Error code source: cachedErrorCodes returns without suspending, while fetchErrorCodes suspends
 * and may throw AccountException or HttpException.
 */
package app.carinfo

import com.oplus.carlink.domain.entity.common.ErrorCode
import com.oplus.carlink.domain.exception.AccountException
import com.oplus.carlink.domain.exception.HttpException

interface ErrorCodeRepository {

    /**
     * 获取缓存中的错误码列表
     */
    fun cachedErrorCodes(): List<ErrorCode>

    /**
     * 请求网络刷新错误码列表
     */
    @Throws(AccountException::class, HttpException::class)
    suspend fun fetchErrorCodes(): List<ErrorCode>

    /**
     * Returns Any?, so callers must check the result type.
     */
    suspend fun checkErrorCodes(errorCodes: List<ErrorCode>): Any?
}
