/*
 * Wraps an account client in suspend functions that report login state, tokens, ssoid, device id
 * and age class to the rest of the app. Each callback-style client call is bridged to a coroutine
 * with suspendCoroutine and a callback that resumes it. Most public methods turn any thrown error
 * into a default of false, "" or null. Queries that need a signed-in user go through loggedInCall,
 * which runs isLogin first and the real query only after it returns true. isLogin and
 * getAccountToken share one Mutex; because Mutex is not reentrant, neither may be called while the
 * other holds the lock.
 */
package com.oplus.carlink.data.account

import android.os.Bundle
import app.CarStatusUtils
import com.heytap.opluscarlink.R
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.data.subprocess.SubGetSsoidRequest
import com.oplus.carlink.domain.entity.account.LoginStatus
import com.oplus.carlink.domain.exception.AccountException
import com.platform.usercenter.account.ams.AcAccountManager
import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcAccountToken
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.clients.IAcAccountClient
import com.platform.usercenter.account.ams.ipc.AcAccountInfo
import com.platform.usercenter.common.constants.AccountLoginStatus
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import repository.AccountRepository

object AccountRepositoryImpl : AccountRepository {
    /**
     * Held by isLogin and getAccountToken, so a login started by one cannot run alongside a token
     * request from the other.
     */
    private val mutex = Mutex()

    private suspend fun loginWithClient(
        client: IAcAccountClient,
        needGuestLogin: Boolean
    ): AcApiResponse<AcAccountToken> {
        // The coroutine continues only once LoginCallback resumes the continuation;
        // suspendCoroutine allows a single resume, and a second one throws IllegalStateException.
        return suspendCoroutine { continuation ->
            LogUtils2.log("AccountRepositoryImpl", "login: $needGuestLogin")
            client.login(
                CarStatusUtils.applicationContext,
                needGuestLogin,
                LoginCallback(continuation)
            )
        }
    } // end of loginWithClient

    /**
     * With token data present, every token field is copied and isLogin takes the response's
     * isSuccess; without data only code, msg and isLogin are set.
     */
    private fun AcApiResponse<AcAccountToken>.toLoginStatus(): LoginStatus {
        return data?.let {
            LoginStatus(
                code,
                msg,
                it.accessToken,
                it.brand,
                it.country,
                it.deviceId,
                it.idc,
                it.ssoid,
                isSuccess
            )
        } ?: LoginStatus(code, msg, isLogin = isSuccess)
    } // end of AcApiResponse<AcAccountToken>.toLoginStatus

    /**
     * Returns the new access token, or "" when the response fails, carries no data, or any step
     * throws.
     */
    override suspend fun refreshToken(): String {
        return runCatching {
            val client = AccountManager.getInstance().getClient()
            val res = suspendCoroutine<AcApiResponse<AcAccountToken>> { continuation ->
                client.refreshToken(
                    RefreshTokenCallback(
                        continuation
                    )
                )
            }
            if (res.isSuccess && res.data != null) {
                LogUtils2.log("AccountRepositoryImpl", "refreshToken: success")
                res.data!!.accessToken
            } else ""
        }.getOrElse { "" }
    } // end of refreshToken

    /**
     * Unlike the other getters this does not swallow errors: a nonzero result_code becomes an
     * AccountException carrying response_key_code and response_key_message.
     */
    override suspend fun getPreviousSsoid(): String {
        // A rendezvous channel: receive() suspends until the request sends its Bundle and keeps
        // waiting if none ever arrives.
        val channel = Channel<Bundle>()
        val instance = SubGetSsoidRequest.instance
        instance.requestSsoid(
            "get_pre_ssoid",
            channel
        )
        val result = channel.receive()
        // Bundle.getInt returns 0 for a missing key, so a reply without result_code counts as
        // success.
        val resultCode = result.getInt("result_code")
        if (resultCode != 0) {
            val errorCode = result.getInt("response_key_code")
            val errorMessage = result.getString("response_key_message") ?: ""
            throw AccountException(errorCode, errorMessage)
        }
        // A missing ssoid yields "" rather than null.
        return result.getString("response_key_ssoid") ?: ""
    }

    /**
     * Returns "" when not logged in, when the token request fails, or on any exception.
     */
    override suspend fun getDeviceId(): String {
        return loggedInCall("") {
            val client = AccountManager.getInstance().getClient()
            val res = getAccountToken(client)
            if (res.isSuccess && res.data != null) {
                res.data!!.deviceId
            } else ""
        }
    }

    /**
     * True only if the login reports success and returns token data; any exception gives false.
     */
    override suspend fun login(needGuestLogin: Boolean): Boolean {
        return runCatching {
            val client = AccountManager.getInstance().getClient()
            val res = loginWithClient(client, needGuestLogin)
                .also { LogUtils2.log("AccountRepositoryImpl", "login: ${it.code}") }
            res.isSuccess && res.data != null
        }.getOrElse { false }
    }

    override suspend fun getSsoid(): String {
        return loggedInCall("") {
            val client = AccountManager.getInstance().getClient()
            val res = getAccountToken(client)
            if (res.isSuccess && res.data != null) {
                res.data!!.ssoid
            } else ""
        }
    }

    /**
     * Only the exact value "CHILD" counts; "ADULT", null, "" or a logged-out account all give
     * false.
     */
    override suspend fun isTeenAccount(): Boolean {
        return loggedInCall(false) {
            val client = AccountManager.getInstance().getClient()
            val res = suspendCoroutine<AcApiResponse<AcAccountInfo>> { continuation ->
                client.getAccountInfo(AccountInfoCallback(continuation))
            }
            if (res.isSuccess && res.data != null) {
                val classifyByAge = res.data!!.classifyByAge
                if (classifyByAge.isNullOrBlank()) false
                else classifyByAge == "CHILD"
            } else false
        }
    } // end of isTeenAccount

    /**
     * Null means the token request threw; a failed response still yields a LoginStatus carrying
     * its code and msg.
     */
    override suspend fun getLoginStatus(): LoginStatus? {
        return runCatching {
            val client = AccountManager.getInstance().getClient()
            val res = getAccountToken(client)
            res.toLoginStatus()
        }.getOrElse {
            LogUtils2.log("AccountRepositoryImpl", "getLoginStatus is null")
            null
        }
    }

    override suspend fun getToken(): String {
        return loggedInCall("") {
            val client = AccountManager.getInstance().getClient()
            val res = getAccountToken(client)
            // The code is logged before it is checked, so a failure shows in the log even though
            // "" is returned.
            LogUtils2.log("AccountRepositoryImpl", "getToken: ${res.code}")
            if (res.isSuccess && res.data != null) {
                res.data!!.accessToken
            } else ""
        }
    } // end of getToken

    override suspend fun isLogin(): Boolean {
        // The mutex is held for the whole check, so a concurrent getAccountToken waits until any
        // login started here completes.
        return mutex.withLock {
            runCatching {
                var status = AcAccountManager.getAccountLoginStatus()
                // A null status is read again after getClient() is called; any status other than
                // LOGIN then counts as logged out.
                if (status == null) {
                    AccountManager.getInstance()
                        .getClient()
                    status = AcAccountManager.getAccountLoginStatus()
                }
                if (status == AccountLoginStatus.LOGIN) {
                    val client = AccountManager.getInstance().getClient()
                    // Logged in but holding no token: a non-guest login runs, and the result is
                    // true only if it returns an access token.
                    if (!client.isTokenExist()) {
                        val newToken = loginWithClient(client, false)
                        (newToken.data?.accessToken != null)
                    } else {
                        true
                    } // end of if
                } else {
                    LogUtils2.log("AccountRepositoryImpl", "loginStatus: $status")
                    false
                } // end of if
            }.getOrElse {
                false
            }
        } // end of mutex.withLock
    } // end of isLogin

    /**
     * isLogin releases the mutex before block runs, so block can call getAccountToken without
     * deadlocking; an exception from either returns default.
     */
    private suspend fun <T> loggedInCall(default: T, block: suspend () -> T): T {
        return runCatching {
            if (isLogin()) {
                block()
            } else {
                default
            }
        }.getOrElse { default }
    } // end of loggedInCall

    private suspend fun getAccountToken(client: IAcAccountClient): AcApiResponse<AcAccountToken> {
        return mutex.withLock {
            // Without a stored token this logs in as a non-guest instead of fetching, so both
            // paths return a token response.
            if (!client.isTokenExist) {
                loginWithClient(client, false)
            } else {
                suspendCoroutine<AcApiResponse<AcAccountToken>> { continuation ->
                    client.getAccountTokenAsync(AccountTokenCallback(continuation))
                }
            }
        } // end of mutex.withLock
    } // end of getAccountToken

    internal suspend fun showLoginTooFrequently() {
        CarStatusUtils.showToastResId(R.string.account_login_too_frequently)
    } // end of showLoginTooFrequently

    class AccountTokenCallback(
        private val continuation: Continuation<AcApiResponse<AcAccountToken>>
    ) : AcCallback<AcApiResponse<AcAccountToken>> {
        /**
         * Logs the code, message and ssoid, then passes the whole response, successful or not, to
         * the waiting coroutine.
         */
        override fun call(response: AcApiResponse<AcAccountToken>) {
            LogUtils2.log(
                "AccountRepositoryImpl",
                "getAccountToken: ${response.code} ${response.msg} ,ssoid: ${response.data?.ssoid}"
            )
            // A second resume would throw, so this callback must fire only once per request.
            continuation.resume(response)
        } // end of call
    } // end of AccountTokenCallback
} // end of AccountRepositoryImpl
