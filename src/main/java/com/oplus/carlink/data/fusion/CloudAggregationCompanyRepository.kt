/*
 * Fetches NFC private car keys, brand infos and aggregation companies from the cloud through
 * CarApi, and all three fetches follow the same flow. Each first checks that the user statement
 * was accepted. It then sets the current token and device id on the shared requestBeanProvider,
 * calls setApId and encrypt, and signs the encrypted bean with buildSignedParams before sending
 * it. If the response code is 1003, the token is refreshed and the request is rebuilt and sent one
 * more time. Failures other than cancellation, and null data, come back as an empty list.
 */
package com.oplus.carlink.data.fusion

import android.content.Context
import app.CarStatusUtils.applicationContext
import app.CarStatusUtils
import app.remote.api.CarApi
import app.remote.api.buildSignedParams
import com.heytap.opluscarlink.commonlayer.port.fusion.FusionQueryPort
import com.heytap.opluscarlink.commonlayer.sp.MultiProcessSpManager
import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.data.request.RequestBeanProvider
import com.oplus.carlink.data.rke.WalletProviderManager
import com.oplus.carlink.domain.entity.fusion.AggregationCompanyModel
import com.oplus.carlink.domain.entity.fusion.BrandInfo
import com.oplus.carlink.domain.entity.fusion.NfcPrivateCarKey
import com.oplus.carlink.domain.utils.LogUtils2
import kotlin.coroutines.cancellation.CancellationException

/**
 * Log tag used by every method here; the per-response code logs use a separate "CarControlApi"
 * tag.
 */
private const val TAG = "CloudAggregationCompanyRepository"

/** Loads NFC private car keys, brand infos and aggregation companies from the cloud. */
class CloudAggregationCompanyRepository(context: Context,
                                        val api: CarApi,
                                        val requestBeanProvider: RequestBeanProvider
) : FusionQueryPort {

    /**
     * Sends the wallet CPLC as the request payload, unlike the other two fetches, which send no
     * data.
     */
    override suspend fun fetchNfcPrivateCarKeys(): List<NfcPrivateCarKey> {
        // Without statement acceptance, the method returns an empty list and makes no network or
        // wallet calls.
        if (!MultiProcessSpManager.getInstance().isStatementAcceptedDefault()) {
            LogUtils2.logDebugLong(TAG, "getNfcPrivate isAgreeUserStatement false")
            return ArrayList()
        }
        val accountManager = AccountManager.getInstance()
        // The try block yields the last response received, or null after a logged failure.
        val response = try {
            // The CPLC comes from WalletProviderManager and is attached below with setData before
            // encryption.
            val cplc = WalletProviderManager.getCplc(CarStatusUtils.applicationContext)
            LogUtils2.logDebugLong(TAG, "cplc $cplc")

            requestBeanProvider.setToken(AccountManager.getInstance().getToken())
            requestBeanProvider.setDeviceId(AccountManager.getInstance().getDeviceId())
            // setApId returns the provider object that receives the data and produces the
            // encrypted bean.
            var provider = requestBeanProvider.setApId()
            provider.setData(cplc)
            var requestBean = provider.encrypt()
            var signRequestBean = buildSignedParams(requestBean)
            // The endpoint takes both the encrypted bean and its signed params.
            var r = api.getNfcPrivateCarKeys(requestBean, signRequestBean)

            var tryCount = 0
            var maxTry = 1 // retry once after refreshing the token
            // With maxTry set to 1, the body runs at most once. For example, if the first call
            // returns 1003, the token is refreshed, the request is rebuilt and resent, tryCount
            // becomes 1 and the loop ends. The second response is then returned whatever its code.
            while (tryCount < maxTry) {
                LogUtils2.logInfo("CarControlApi", "code = $r")
                if (r.code != 1003) break
                accountManager.refreshToken()
                // The CPLC is read again rather than reused, so the retried request is built fresh
                // from the wallet.
                val cplc1 = WalletProviderManager.getCplc(CarStatusUtils.applicationContext)
                LogUtils2.logDebugLong(TAG, "cplc $cplc1")

                // Reads the refreshed token from AccountManager, so the rebuilt bean carries it.
                requestBeanProvider.setToken(AccountManager.getInstance().getToken())
                requestBeanProvider.setDeviceId(AccountManager.getInstance().getDeviceId())
                provider = requestBeanProvider.setApId()
                provider.setData(cplc1)
                requestBean = provider.encrypt()
                signRequestBean = buildSignedParams(requestBean)
                r = api.getNfcPrivateCarKeys(requestBean, signRequestBean)

                tryCount++
            }
            r
        } catch (e: Throwable) {
            // Cancellation is rethrown so the calling coroutine is cancelled instead of receiving
            // an empty list.
            if (e is CancellationException) throw e
            LogUtils2.logErrorWithThrowable(TAG, "getNfcPrivate error", e)
            null
        }
        // Both a failed request (null response) and a response without data produce a new empty
        // ArrayList.
        return response?.data ?: ArrayList()
    }

    /**
     * Unlike the other fetches, this call passes only the signed params to getCarKeyConfigList,
     * not the encrypted bean itself.
     */
    override suspend fun fetchBrands(): List<BrandInfo> {
        if (!MultiProcessSpManager.getInstance().isStatementAcceptedDefault()) {
            LogUtils2.logDebugLong(TAG, "getBrandInfos isAgreeUserStatement false")
            return ArrayList()
        }
        val accountManager = AccountManager.getInstance()
        val response = try {
            requestBeanProvider.setToken(AccountManager.getInstance().getToken())
            requestBeanProvider.setDeviceId(AccountManager.getInstance().getDeviceId())
            var requestBean = requestBeanProvider.setApId().encrypt()
            var signRequestBean = buildSignedParams(requestBean)
            var r = api.getCarKeyConfigList(signRequestBean)

            var tryCount = 0
            var maxTry = 1 // retry once after refreshing the token
            while (tryCount < maxTry) {
                LogUtils2.logInfo("CarControlApi", "code = $r")
                // Any code other than 1003, including success, ends the loop after the first
                // request.
                if (r.code != 1003) break
                accountManager.refreshToken()
                requestBeanProvider.setToken(AccountManager.getInstance().getToken())
                requestBeanProvider.setDeviceId(AccountManager.getInstance().getDeviceId())
                requestBean = requestBeanProvider.setApId().encrypt()
                signRequestBean = buildSignedParams(requestBean)
                r = api.getCarKeyConfigList(signRequestBean)

                tryCount++
            }
            r
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            LogUtils2.logErrorWithThrowable(TAG, "getBrandInfos error", e)
            null
        }
        return response?.data ?: ArrayList()
    }

    /**
     * Calls getBrandList with both the encrypted bean and the signed params; no payload is set on
     * the provider.
     */
    override suspend fun fetchAggregationCompanies(): List<AggregationCompanyModel> {
        if (!MultiProcessSpManager.getInstance().isStatementAcceptedDefault()) {
            LogUtils2.logDebugLong(TAG, "getAggregationCompanies isAgreeUserStatement false")
            return ArrayList()
        }
        val accountManager = AccountManager.getInstance()
        val response = try {
            requestBeanProvider.setToken(AccountManager.getInstance().getToken())
            requestBeanProvider.setDeviceId(AccountManager.getInstance().getDeviceId())
            var requestBean = requestBeanProvider.setApId().encrypt()
            var signRequestBean = buildSignedParams(requestBean)
            var r = api.getBrandList(requestBean, signRequestBean)

            var tryCount = 0
            var maxTry = 1 // retry once after refreshing the token
            while (tryCount < maxTry) {
                LogUtils2.logInfo("CarControlApi", "code = $r")
                if (r.code != 1003) break
                accountManager.refreshToken()
                requestBeanProvider.setToken(AccountManager.getInstance().getToken())
                requestBeanProvider.setDeviceId(AccountManager.getInstance().getDeviceId())
                requestBean = requestBeanProvider.setApId().encrypt()
                signRequestBean = buildSignedParams(requestBean)
                r = api.getBrandList(requestBean, signRequestBean)

                tryCount++
            }
            r
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            LogUtils2.logErrorWithThrowable(TAG, "getAggregationCompanies error", e)
            null
        }
        // Same fallback as the other fetches: null response or null data becomes an empty list.
        return response?.data ?: ArrayList()
    }
}
