// Stand-in for the vendor account SDK's entry point (com.platform.usercenter.account.ams.AcAccountManager).
// A plain local sign-in: no account app and no server. The state is signed out at first; login() signs in
// one local user (ids and token made here and kept in the app's preferences), whose token and ids the
// other calls then give; logout() signs it out and tells the registered ILogoutCallbacks.
package com.platform.usercenter.account.ams

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.calnotec.ApiResultReporter
import com.calnotec.GetProfileCallback
import com.platform.usercenter.account.ams.trace.AcTraceHelper
import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcAccountToken
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.clients.IAcAccountClient
import com.platform.usercenter.account.ams.ipc.AcAccountInfo
import com.platform.usercenter.account.ams.ipc.ResponseEnum
import com.platform.usercenter.common.constants.AccountLoginStatus
import java.security.SecureRandom
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Sign-in state lives only in the private preferences file, and each appId gets one cached
 * LocalClient over it. login ignores needGuestLogin. When no ssoid is stored, login makes one as
 * 100000000 plus a non-negative random long modulo 900000000, so the ssoid is always nine digits,
 * and pairs it with a random UUID token. The device id survives logout and is reused. refreshToken
 * only swaps the token, and getAccountInfo always answers with the fixed age "ADULT". Failures
 * give NOT_INIT before init and NOT_LOGIN after it.
 */
object AcAccountManager {
    private const val PREFS = "ac_account_local"
    private const val KEY_SSOID = "ssoid"
    private const val KEY_TOKEN = "token"
    private const val KEY_DEVICE_ID = "device_id"

    @Volatile
    private var prefs: SharedPreferences? = null
    private val clients = HashMap<String, IAcAccountClient>()
    private val logoutCallbacks = CopyOnWriteArrayList<ILogoutCallback>()

    /** Where the SDK's trace events go; none until the host app sets one. */
    @Volatile
    private var traceUploader: ITraceUploader? = null

    @JvmStatic
    fun getTraceUploader(): ITraceUploader? = traceUploader

    @JvmStatic
    fun setTraceUploader(uploader: ITraceUploader?) {
        traceUploader = uploader
    }

    /** Called by AcAccountBaseSdkInitProvider when the app's process starts. */
    @JvmStatic
    fun init(context: Context) {
        if (prefs == null) {
            prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        }
    }

    /** Null until the SDK is initialised. */
    @JvmStatic
    fun getAccountLoginStatus(): AccountLoginStatus? {
        val p = prefs ?: return null
        return if (p.contains(KEY_SSOID)) AccountLoginStatus.LOGIN else AccountLoginStatus.LOGOUT
    }

    @JvmStatic
    fun getClient(context: Context, appId: String): IAcAccountClient {
        init(context)
        return synchronized(clients) { clients.getOrPut(appId) { LocalClient(appId) } }
    }

    @JvmStatic
    fun registerLogoutCallback(callback: ILogoutCallback) {
        logoutCallbacks.addIfAbsent(callback)
    }

    @JvmStatic
    fun unregisterLogoutCallback(callback: ILogoutCallback) {
        logoutCallbacks.remove(callback)
    }

    /** Tells the logout callbacks (a sign-out seen by AcIDAccountOperateReceiver). */
    internal fun notifyLoggedOut() {
        logoutCallbacks.forEach { it.onLogout() }
    }

    private class LocalClient(private val appId: String) : IAcAccountClient {
        private val random = SecureRandom()
        private val reporter = ApiResultReporter()

        private fun store(): SharedPreferences? = prefs

        private fun token(p: SharedPreferences): AcAccountToken? {
            val ssoid = p.getString(KEY_SSOID, null) ?: return null
            return AcAccountToken(
                accessToken = p.getString(KEY_TOKEN, null) ?: return null,
                ssoid = ssoid,
                deviceId = p.getString(KEY_DEVICE_ID, null) ?: "",
                brand = Build.BRAND ?: "",
                country = Locale.getDefault().country,
                idc = Locale.getDefault().country.lowercase(Locale.ROOT)
            )
        }

        private fun <T> fail(): AcApiResponse<T> =
            if (store() == null) AcApiResponse(ResponseEnum.NOT_INIT.code, ResponseEnum.NOT_INIT.remark)
            else AcApiResponse(ResponseEnum.NOT_LOGIN.code, ResponseEnum.NOT_LOGIN.remark)

        override fun login(
            context: Context,
            needGuestLogin: Boolean,
            callback: AcCallback<AcApiResponse<AcAccountToken>>
        ) {
            init(context)
            val p = store()!!
            synchronized(this) {
                if (!p.contains(KEY_SSOID)) {
                    val deviceId = p.getString(KEY_DEVICE_ID, null) ?: UUID.randomUUID().toString()
                    p.edit()
                        .putString(KEY_SSOID, (100_000_000L + (random.nextLong() and Long.MAX_VALUE) % 900_000_000L).toString())
                        .putString(KEY_TOKEN, UUID.randomUUID().toString())
                        .putString(KEY_DEVICE_ID, deviceId)
                        .commit()
                }
            }
            callback.call(AcApiResponse(ResponseEnum.SUCCESS.code, ResponseEnum.SUCCESS.remark, token(p)))
        }

        override fun refreshToken(callback: AcCallback<AcApiResponse<AcAccountToken>>) {
            val p = store()
            if (p == null || !p.contains(KEY_SSOID)) return callback.call(fail())
            p.edit().putString(KEY_TOKEN, UUID.randomUUID().toString()).commit()
            callback.call(AcApiResponse(ResponseEnum.SUCCESS.code, ResponseEnum.SUCCESS.remark, token(p)))
        }

        override fun getAccountTokenAsync(callback: AcCallback<AcApiResponse<AcAccountToken>>) {
            val t = store()?.let { token(it) } ?: return callback.call(fail())
            callback.call(AcApiResponse(ResponseEnum.SUCCESS.code, ResponseEnum.SUCCESS.remark, t))
        }

        override fun getAccountInfo(callback: AcCallback<AcApiResponse<AcAccountInfo>>) {
            // The SDK's profile callback logs and reports each answer before handing it on.
            val profile = GetProfileCallback(AcTraceHelper.createTraceId(), reporter, appId) { callback.call(it) }
            val t = store()?.let { token(it) } ?: return profile.call(fail())
            profile.call(
                AcApiResponse(ResponseEnum.SUCCESS.code, ResponseEnum.SUCCESS.remark, AcAccountInfo(t.ssoid, null, "ADULT"))
            )
        }

        override fun isTokenExist(): Boolean = store()?.contains(KEY_TOKEN) == true

        override fun logout() {
            val p = store() ?: return
            val wasIn = p.contains(KEY_SSOID)
            p.edit().remove(KEY_SSOID).remove(KEY_TOKEN).commit()
            if (wasIn) logoutCallbacks.forEach { it.onLogout() }
        }
    }
}
