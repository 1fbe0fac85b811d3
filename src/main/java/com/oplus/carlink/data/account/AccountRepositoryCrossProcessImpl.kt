/*
 * Implements the account repository by asking a separate sub process for the token, device id,
 * ssoid, login status and teen status, and caching the results in memory and in a
 * shared-preferences file. Most getters create a Channel, pass it to a request object, then
 * suspend on receive until a Bundle comes back. isTeenAccount and isLogin instead call
 * SubProcessManager.request directly and then requestDone. Every reply is checked the same way: a
 * nonzero result_code becomes an AccountException built from response_key_code and
 * response_key_message. Token and device id are loaded from preferences when the object is first
 * used, so a value stored earlier is returned without a cross-process call.
 */
package com.oplus.carlink.data.account

import android.os.Bundle
import android.text.TextUtils

import app.CarStatusUtils

import com.google.gson.Gson
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils
import com.oplus.carlink.data.subprocess.SubGetDeviceIdRequest
import com.oplus.carlink.data.subprocess.SubGetLoginStatusRequest
import com.oplus.carlink.data.subprocess.SubGetSsoidRequest
import com.oplus.carlink.data.subprocess.SubGetTokenRequest
import com.oplus.carlink.data.subprocess.SubProcessManager
import com.oplus.carlink.data.subprocess.SubRefreshTokenRequest
import com.oplus.carlink.domain.entity.account.LoginStatus
import com.oplus.carlink.domain.exception.AccountException

import kotlinx.coroutines.channels.Channel

import repository.AccountRepository

/**
 * As a Kotlin object, every caller in the process shares one set of cached fields.
 */
object AccountRepositoryCrossProcessImpl : AccountRepository {

    private const val TAG = "AccountRepositoryCrossProcessImpl"
    /**
     * Name of the preferences file; the other SP_KEY constants are keys inside it.
     */
    private const val SP_KEY_TOKEN_SP_NAME = "token_sp_name"
    private const val SP_KEY_TOKEN = "key_token"
    private const val SP_KEY_DEVICE_ID = "key_deviceId"
    private const val SP_KEY_SSOID = "key_ssoid"
    /**
     * Holds the last non-empty ssoid seen, kept apart from key_ssoid so getPreviousSsoid can read
     * it.
     */
    private const val SP_KEY_SSOID_PRE = "key_pre_ssoid"
    private var token: String = ""
    private var deviceId: String = ""
    private var ssoid : String = ""
    private var previousSsoid: String = ""
    /**
     * Set only from an is_login_account reply; once true, isLogin returns true with no further
     * request.
     */
    private var loginCache = false
    init {
        // Missing entries fall back to an empty string, which the getters treat as not cached.
        token = SpUtils.getString(CarStatusUtils.applicationContext, SP_KEY_TOKEN_SP_NAME, SP_KEY_TOKEN, "")?:""
        deviceId = SpUtils.getString(CarStatusUtils.applicationContext, SP_KEY_TOKEN_SP_NAME, SP_KEY_DEVICE_ID, "")?:""
        // The stored ssoid is read but not cached; getSsoid() fetches it again.
        SpUtils.getString(CarStatusUtils.applicationContext, SP_KEY_TOKEN_SP_NAME, SP_KEY_SSOID, "")
    }

    override suspend fun refreshToken(): String {
        LogUtils2.i(TAG, "refreshToken()")
        // Both fields and their stored copies are cleared first, so if the request throws, later
        // getToken and getDeviceId calls fetch fresh values instead of the old ones.
        this.token = ""
        this.deviceId = ""
        SpUtils.putString(CarStatusUtils.applicationContext, SP_KEY_TOKEN_SP_NAME, SP_KEY_TOKEN, "")
        SpUtils.putString(CarStatusUtils.applicationContext, SP_KEY_TOKEN_SP_NAME, SP_KEY_DEVICE_ID, "")
        val channel = Channel<Bundle>()
        SubRefreshTokenRequest.instance.sendRefreshToken(channel)
        // Suspends until the request object sends a Bundle into the channel.
        val bundle = channel.receive()
        if (bundle.getInt("result_code") != 0) {
            throw AccountException(bundle.getInt("response_key_code"), bundle.getString("response_key_message") ?: "")
        } else {
            // Only the token is stored again; deviceId stays empty and is fetched by the next
            // getDeviceId call.
            token = bundle.getString("response_key_token")?:""
            SpUtils.putString(CarStatusUtils.applicationContext, SP_KEY_TOKEN_SP_NAME, SP_KEY_TOKEN, token)
        }
        return token
    }

    override suspend fun getPreviousSsoid(): String {
        // Loaded lazily: an empty field triggers a preferences read, and an empty stored value
        // leaves it empty, so the next call reads again.
        if(previousSsoid.isEmpty()){
            previousSsoid = SpUtils.getString(CarStatusUtils.applicationContext, SP_KEY_TOKEN_SP_NAME, SP_KEY_SSOID_PRE, "")?:""
        }
        LogUtils2.logInfo(TAG, "getPreviousSsoid:" + previousSsoid)
        return previousSsoid
    }

    override suspend fun getDeviceId(): String {
        // Returns the cached id, whether it came from preferences at startup or from an earlier
        // request.
        if(!TextUtils.isEmpty(deviceId)){
            return deviceId
        }
        val channel = Channel<Bundle>()
        SubGetDeviceIdRequest.instance.fetchDeviceId(channel)
        val bundle = channel.receive()
        if (bundle.getInt("result_code") != 0) {
            throw AccountException(bundle.getInt("response_key_code"), bundle.getString("response_key_message") ?: "")
        } else {
            deviceId = bundle.getString("response_key_deviceid")?:""
            SpUtils.putString(CarStatusUtils.applicationContext, SP_KEY_TOKEN_SP_NAME, SP_KEY_DEVICE_ID, deviceId)
        }
        return deviceId
    }

    override suspend fun updateLoginState(login: Boolean): Boolean {
        return false
    }

    override suspend fun getSsoid(): String {
        if(ssoid.isNotEmpty()){
            return ssoid
        }
        val channel = Channel<Bundle>()
        // The string names the sub process method to run.
        SubGetSsoidRequest.instance.requestSsoid("get_ssoid", channel)
        val bundle = channel.receive()
        if (bundle.getInt("result_code") != 0) {
            throw AccountException(bundle.getInt("response_key_code"), bundle.getString("response_key_message") ?: "")
        } else {
            ssoid = bundle.getString("response_key_ssoid")?:""
            SpUtils.putString(CarStatusUtils.applicationContext, SP_KEY_TOKEN_SP_NAME, SP_KEY_SSOID, ssoid)
        }

        // Example: with previous A and fetched B, previousSsoid becomes B and is stored under
        // key_pre_ssoid. An empty reply leaves previousSsoid unchanged.
        if(previousSsoid != ssoid && ssoid.isNotEmpty()){
            previousSsoid = ssoid
            LogUtils2.logInfo(TAG, "getSsoid save preSsoid:" + previousSsoid)
            SpUtils.putString(CarStatusUtils.applicationContext, SP_KEY_TOKEN_SP_NAME, SP_KEY_SSOID_PRE, previousSsoid)
        }
        return ssoid
    }

    override suspend fun isTeenAccount(): Boolean {
        // Ask the sub process directly and release the connection afterwards.
        LogUtils2.i("SubIsTeenAccountRequest", "process() method = is_teen_account")
        val bundle = SubProcessManager.instance.request("is_teen_account")
        LogUtils2.i("SubIsTeenAccountRequest", "release()")
        // The connection is released before the result is checked, so it is also released when the
        // reply carries an error code.
        SubProcessManager.instance.requestDone()
        if (bundle.getInt("result_code") != 0) {
            throw AccountException(bundle.getInt("response_key_code"), bundle.getString("response_key_message") ?: "")
        } else {
            return bundle.getBoolean("response_key_is_teen_account", false)
        }
    }

    override suspend fun getLoginStatus(): LoginStatus? {
        val channel = Channel<Bundle>()
        SubGetLoginStatusRequest.instance.requestLoginStatus(channel)
        val bundle = channel.receive()
        if (bundle.getInt("result_code") != 0) {
            throw AccountException(bundle.getInt("response_key_code"), bundle.getString("response_key_message") ?: "")
        } else {
            // A missing key makes the method return null; otherwise the JSON string is parsed into
            // LoginStatus.
            val loginStatus = bundle.getString("response_key_login_status")
            return loginStatus?.let {
                val loginStatus = Gson().fromJson(it, LoginStatus::class.java)
                LogUtils2.d(TAG, "loginStatus:$loginStatus")
                return loginStatus
            }
        }
    }

    override suspend fun getToken(): String {
        // Follows the same cache-then-request pattern as getDeviceId; refreshToken is the path
        // that forces a new token.
        if(!TextUtils.isEmpty(token)){
            return token
        }
        val channel = Channel<Bundle>()
        SubGetTokenRequest.instance.value.requestToken(channel)
        val bundle = channel.receive()
        if (bundle.getInt("result_code") != 0) {
            throw AccountException(bundle.getInt("response_key_code"), bundle.getString("response_key_message") ?: "")
        } else {
            token = bundle.getString("response_key_token")?:""
            SpUtils.putString(CarStatusUtils.applicationContext, SP_KEY_TOKEN_SP_NAME, SP_KEY_TOKEN, token)
        }
        return token
    }

    override suspend fun isLogin(): Boolean {
        if(loginCache){
            return true
        }
        LogUtils2.d(TAG, "isLogincache is false ")
        // Ask the sub process directly and release the connection afterwards.
        LogUtils2.i("SubIsLoginRequest", "process() method = is_login_account")
        val bundle = SubProcessManager.instance.request("is_login_account")
        LogUtils2.i("SubIsLoginRequest", "release()")
        SubProcessManager.instance.requestDone()
        if (bundle.getInt("result_code") != 0) {
            throw AccountException(bundle.getInt("response_key_code"), bundle.getString("response_key_message") ?: "")
        } else {
            // A false reply leaves the cache false, so the next call asks the sub process again.
            loginCache = bundle.getBoolean("response_key_is_login", false)
            return loginCache
        }
    }
}
