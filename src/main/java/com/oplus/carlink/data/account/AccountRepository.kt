/*
 * Wraps an account client in suspend functions that report login state, tokens, device id, ssoid
 * and teen status to coroutine callers. Each suspend method gets the client from
 * AccountManager.instance and hands the continuation to a callback object. It then suspends until
 * that callback resumes, and reads isSuccess and data from the response. Some methods wrap this in
 * runCatching, so a failure becomes false, an empty string or null. getDeviceId, getSsoid,
 * getToken and isTeenAccount let exceptions reach the caller. getLoginStatus and getSsoid both
 * write the ssoid under the same preference name and key.
 */
package com.oplus.carlink.data.account

import app.CarStatusUtils
import com.heytap.opluscarlink.R
import com.oplus.carlink.domain.entity.account.LoginStatus
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils
import com.platform.usercenter.account.ams.AcAccountManager
import com.platform.usercenter.account.ams.apis.beans.AcAccountToken
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.clients.IAcAccountClient
import com.platform.usercenter.account.ams.ipc.AcAccountInfo
import com.platform.usercenter.common.constants.AccountLoginStatus
import kotlin.coroutines.suspendCoroutine

/**
 * @Description: 登录账号相关逻辑
 */
object AccountRepository {
    private const val TAG = "AccountRepository"

    /**
     * suspendCoroutine has no timeout, so the caller stays suspended until AccountTokenCallback
     * resumes the continuation.
     */
    private suspend fun IAcAccountClient.awaitAccountToken(): AcApiResponse<AcAccountToken> =
        suspendCoroutine { continuation ->
            getAccountTokenAsync(AccountTokenCallback(continuation))
        }

    fun isLoggedIn(): Boolean {
        return kotlin.runCatching {
            // Any exception from the status query counts as logged out instead of propagating.
            AcAccountManager.getAccountLoginStatus() == AccountLoginStatus.LOGIN
        }.getOrElse { false }
    }

    private suspend fun IAcAccountClient.awaitLogin(): AcApiResponse<AcAccountToken> {
        LogUtils2.logDebugLong(TAG, "login: true")
        val context = CarStatusUtils.applicationContext
        return suspendCoroutine { continuation ->
            login(context, true, LoginCallback(continuation))
        }
    }

    /**
     * With data, every token field and isSuccess are copied into LoginStatus. Without data, only
     * code, msg and isLogin are set, and the other fields keep their LoginStatus defaults.
     */
    private fun AcApiResponse<AcAccountToken>.toLoginStatus(): LoginStatus {
        // The local copy lets the null check smart-cast, since the property itself cannot be.
        val data = data
        return if (data != null) {
            LoginStatus(
                code,
                msg,
                data.accessToken,
                data.brand,
                data.country,
                data.deviceId,
                data.idc,
                data.ssoid,
                isSuccess
            )
        } else {
            LoginStatus(code, msg, isLogin = isSuccess)
        }
    }

    suspend fun getLoginStatus(): LoginStatus? {
        return kotlin.runCatching {
            val client = AccountManager.instance.getAcAccountClient()
            val response = client.awaitAccountToken()
            val loginStatus = response.toLoginStatus()
            // Only a non-null ssoid is stored, so a null one leaves any earlier stored value in
            // place.
            loginStatus.ssoid?.let {
                SpUtils.putString(
                    CarStatusUtils.applicationContext,
                    "token_sp_name",
                    "key_pre_ssoid",
                    it
                )
            }
            loginStatus
        }.onFailure {
            // Any failure, including one from the preference write, is logged and turned into
            // null.
            LogUtils2.logDebugLong(TAG, "getLoginStatus is null")
        }.getOrNull()
    }

    suspend fun isRealLogin(): Boolean {
        return kotlin.runCatching {
            val client = AccountManager.instance.getAcAccountClient()
            val response = client.awaitAccountToken()
            // A successful response with null data still counts as not logged in.
            response.isSuccess && response.data != null
        }.getOrElse {
            false
        }
    }

    // 判断当前账号是否是青少年账号
    suspend fun isTeenAccount(): Boolean {
        val client = AccountManager.instance.getAcAccountClient()
        val response = suspendCoroutine<AcApiResponse<AcAccountInfo>> { continuation ->
            client.getAccountInfo(AccountInfoCallback(continuation))
        }
        // Returns true only for a non-blank classifyByAge equal to CHILD. A missing, blank or
        // other value, or an unsuccessful response, gives false. Exceptions are not caught here.
        if (response.isSuccess && response.data != null) {
            val accountInfo = response.data!!
            accountInfo.classifyByAge?.let {
                if (it.isNotBlank()) {
                    return it == "CHILD"
                }
            }
        }
        return false
    }

    suspend fun login(): Boolean {
        return kotlin.runCatching {
            val client = AccountManager.instance.getAcAccountClient()
            val response = client.awaitLogin()
            LogUtils2.logDebugLong(TAG, "login: ${response.code}")
            // Same success rule as isRealLogin, and the code is logged whether or not login
            // succeeded.
            response.isSuccess && response.data != null
        }.getOrElse { false }
    }

    suspend fun refreshToken(): String {
        return kotlin.runCatching {
            val client = AccountManager.instance.getAcAccountClient()
            val response = suspendCoroutine<AcApiResponse<AcAccountToken>> { continuation ->
                client.refreshToken(RefreshTokenCallback(continuation))
            }
            // An empty string signals failure, both for an unsuccessful response and for any
            // thrown exception.
            if (response.isSuccess && response.data != null) {
                LogUtils2.logDebugLong(TAG, "refreshToken: success")
                response.data!!.accessToken
            } else {
                ""
            }
        }.getOrElse { "" }
    }

    /**
     * Without runCatching, exceptions from getting the client or awaiting the token reach the
     * caller.
     */
    suspend fun getDeviceId(): String {
        val client = AccountManager.instance.getAcAccountClient()
        val response = client.awaitAccountToken()
        return if (response.isSuccess && response.data != null) {
            response.data!!.deviceId
        } else {
            ""
        }
    }

    suspend fun getSsoid(): String {
        val client = AccountManager.instance.getAcAccountClient()
        val response = client.awaitAccountToken()
        return if (response.isSuccess && response.data != null) {
            val ssoid = response.data!!.ssoid
            // Uses the same name and key as getLoginStatus, so whichever call stored last wins.
            SpUtils.putString(
                CarStatusUtils.applicationContext,
                "token_sp_name",
                "key_pre_ssoid",
                ssoid
            )
            ssoid
        } else {
            ""
        }
    }

    suspend fun getToken(): String {
        val client = AccountManager.instance.getAcAccountClient()
        val response = client.awaitAccountToken()
        // The code is logged before the success check, so failed calls are logged too.
        LogUtils2.logDebugLong(TAG, "getToken: ${response.code}")
        return if (response.isSuccess && response.data != null) {
            response.data!!.accessToken
        } else {
            ""
        }
    }

    // Toast shown from the login callback when login is requested too often
    internal fun showLoginTooFrequently() {
        CarStatusUtils.showToastResId(R.string.account_login_too_frequently)
    }
}
