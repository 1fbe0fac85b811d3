/*
 * Fetches company data from the remote CarApi. Each call checks connectivity, puts the current
 * token and device id into the shared request provider, encrypts it and reads the response code.
 * Code 0 returns the data, code 1003 refreshes the token and calls the same method once more, and
 * any other code is thrown as HttpException. The retryCount field is shared by both request
 * methods and limits that retry.
 */
package com.oplus.carlink.data.companyinfo

import android.content.Context
import app.carinfo.CompanyRepository
import app.remote.api.CarApi
import com.heytap.opluscarlink.R
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.data.request.RequestBeanProvider
import com.oplus.carlink.domain.entity.control.CompanyInfo
import com.oplus.carlink.domain.exception.HttpException
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.networklib.NetworkMonitor

class CompanyInfoHttpRepositoryImpl(
    private val context: Context,
    private val api: CarApi,
    private val requestBeanProvider: RequestBeanProvider
) : CompanyRepository {

    /**
     * Tracks token-refresh retries in progress: 0 means this is a first attempt and 1 means the
     * current call is already the retry.
     */
    private var retryCount = 0

    override suspend fun observeCompanyList() {

    }

    override suspend fun loadCompanies(): List<CompanyInfo> {
        if (!NetworkMonitor.isNetworkAvailable(context)) {
            throw HttpException(6003,
                context.getString(R.string.no_network_v2))
        }
        // The token and device id are set again on every call, so the retry picks up the token
        // refreshed on the 1003 path.
        requestBeanProvider.setToken(AccountManager.getInstance().getToken())
        requestBeanProvider.setDeviceId(AccountManager.getInstance().getDeviceId())
        val response = api.getCompanyList(requestBeanProvider.encrypt())
        LogUtils2.logDebugLong(TAG, "get company info resp : $response")
        return if (response.code == 0) {
            retryCount = 0
            response.data ?: emptyList()
        } else {
            // 1003：刷新 token 后最多重试一次
            if (response.code == 1003) {
                AccountManager.getInstance().refreshToken()
                // Example: the first 1003 sees retryCount 0, raises it to 1 and recurses, and a
                // second 1003 inside that call sees 1 and throws 10001.
                if (retryCount < 1) {
                    retryCount++
                    try {
                        loadCompanies()
                    } finally {
                        retryCount = 0
                    }
                } else {
                    retryCount = 0
                    throw HttpException(10001,
                        "retry times exceed")
                }
            } else {
                throw HttpException(response.code, response.msg ?: "")
            }
        }
    }

    override suspend fun loadCompany(companyId: String): CompanyInfo? {
        return loadCompanies().find { companyInfo -> companyInfo.companyId == companyId }
    }

    override suspend fun saveCompanies(companyList: List<CompanyInfo>) {

    }

    override suspend fun getCompanyName(companyId: String?): String? {
        if (!NetworkMonitor.isNetworkAvailable(context)) {
            throw HttpException(6003,
                context.getString(R.string.no_network_v2))
        }
        requestBeanProvider.setToken(AccountManager.getInstance().getToken())
        requestBeanProvider.setDeviceId(AccountManager.getInstance().getDeviceId())
        // Besides the token and device id, this request also calls setApId and sets the company
        // id, with a null id sent as an empty string.
        requestBeanProvider.setApId().setCompanyId(companyId.orEmpty())
        val response = api.getCloudBindAuthUrl(requestBeanProvider.encrypt())
        LogUtils2.logDebugLong(TAG, "get getAuthUrl resp : $response")
        return if (response.code == 0) {
            retryCount = 0
            response.data ?: ""
        } else {
            // 1003：刷新 token 后最多重试一次
            if (response.code == 1003) {
                AccountManager.getInstance().refreshToken()
                if (retryCount < 1) {
                    retryCount++
                    getCompanyName(companyId)
                } else {
                    retryCount = 0
                    throw HttpException(10001,
                        "retry times exceed")
                }
            } else {
                throw HttpException(response.code, response.msg ?: "")
            }
        }
    }

    companion object {
        private const val TAG = "CompanyInfoHttpRepository"
    }

}
