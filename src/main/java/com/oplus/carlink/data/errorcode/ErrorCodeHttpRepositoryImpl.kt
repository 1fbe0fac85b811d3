/*
 * Fetches error codes from the cloud API and throws at once when no network is available. It
 * attaches the account token and device id before encrypting the request, and on code 1003 it
 * refreshes the token and retries once. Other non-zero codes become an HttpException carrying the
 * server message. The cache getter and the write method throw NotImplementedError, so this
 * repository can only fetch.
 */
package com.oplus.carlink.data.errorcode

import android.content.Context
import app.carinfo.ErrorCodeRepository
import app.remote.api.CarApi
import com.heytap.opluscarlink.R
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.data.request.RequestBeanProvider
import com.oplus.carlink.domain.entity.common.ErrorCode
import com.oplus.carlink.domain.exception.HttpException
import com.oplus.networklib.NetworkMonitor

class ErrorCodeHttpRepositoryImpl(
    private val context: Context,
    private val api: CarApi,
    private val requestBeanProvider: RequestBeanProvider,
) : ErrorCodeRepository {

    /**
     * Shared across calls. It allows one retry after code 1003, and is reset on success, once
     * the limit is hit, or when the retry ends.
     */
    private var retryCount = 0

    override suspend fun fetchErrorCodes(): List<ErrorCode> {
        if (!NetworkMonitor.isNetworkAvailable(context)) {
            throw HttpException(
                6003,
                context.getString(R.string.no_network_v2),
            )
        }
        // These values are set on every call, including the retry, just before encrypt() runs.
        requestBeanProvider.setToken(AccountManager.instance.getToken())
        requestBeanProvider.setDeviceId(AccountManager.instance.getDeviceId())
        val response = api.getErrorTypeList(requestBeanProvider.encrypt())
        return if (response.code == 0) {
            retryCount = 0
            response.data as List<ErrorCode>? ?: emptyList()
        } else if (response.code == 1003) {
            // Refresh the account, then retry the request once
            AccountManager.instance.refreshToken()
            // Trace: the first 1003 raises the count from 0 to 1 and recurses. A second 1003 finds
            // 1, resets it and throws 10001, so at most two requests go out.
            if (retryCount >= 1) {
                retryCount = 0
                throw HttpException(10001, "retry times exceed")
            }
            retryCount++
            try {
                return fetchErrorCodes()
            } finally {
                retryCount = 0
            }
        } else {
            throw HttpException(response.code, response.msg ?: "")
        }
    }

    override fun cachedErrorCodes(): List<ErrorCode> = throw NotImplementedError()

    override suspend fun checkErrorCodes(errorCodes: List<ErrorCode>) {
        throw NotImplementedError()
    }
}
