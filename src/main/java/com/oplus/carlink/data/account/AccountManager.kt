/*
 * Holds the account SDK client, which initSdk creates once from the application context, and
 * passes every login, token and id question to the lazily built AccountRepository. teenAccount
 * caches the last isTeenAccount answer until clearLoginState clears it. callbacks keeps the logout
 * listeners, and the SDK is given an AccountLogoutCallback holding this manager.
 */
package com.oplus.carlink.data.account

import android.content.Context
import app.CarStatusUtils
import com.oplus.carlink.domain.entity.account.LoginStatus
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.utils.SpUtils
import com.platform.usercenter.account.ams.AcAccountManager
import com.platform.usercenter.account.ams.clients.IAcAccountClient
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking

/**
 * The app's one door to the account SDK: login state, token, ssoid and device id, through
 * AccountRepository, and the listeners told when the account logs out.
 */
class AccountManager {

    interface LogoutCallback {
        fun onLogout()
    }

    /**
     * Listeners can be added or removed while the list is being walked, and addIfAbsent keeps each
     * listener only once.
     */
    val callbacks = CopyOnWriteArrayList<LogoutCallback>()

    @Volatile
    private var client: IAcAccountClient? = null

    /**
     * Null means not read yet or cleared; isTeenAccount stores each answer here.
     */
    @Volatile
    private var teenAccount: Boolean? = null

    private val repository: AccountRepository by lazy(AccountRepositoryProvider)

    fun initSdk(context: Context) {
        // Once the client is set, later calls do nothing. The SDK is initialised and the logout
        // callback registered before the client is fetched.
        if (client != null) return
        LogUtils2.logInfo(TAG, "init account sdk")
        AcAccountManager.init(context.applicationContext)
        AcAccountManager.registerLogoutCallback(AccountLogoutCallback(this))
        client = AcAccountManager.getClient(context.applicationContext, context.packageName)
    }

    fun init(context: Context) = initSdk(context)

    /**
     * The first use without initSdk initialises from the application context. The !! throws if
     * that still left client null.
     */
    fun getAcAccountClient(): IAcAccountClient {
        return client ?: run {
            initSdk(CarStatusUtils.applicationContext)
            client!!
        }
    }

    fun getClient(): IAcAccountClient = getAcAccountClient()

    fun isLogin(): Boolean = repository.isLoggedIn()

    suspend fun login(): Boolean = repository.login()

    suspend fun getLoginStatus(): LoginStatus? = repository.getLoginStatus()

    suspend fun getToken(): String = repository.getToken()

    suspend fun refreshToken(): String = repository.refreshToken()

    suspend fun getSsoid(): String = repository.getSsoid()

    suspend fun getDeviceId(): String = repository.getDeviceId()

    /** The ssoid of the last account that was read, kept after a logout. */
    fun getPreviousSsoid(): String =
        SpUtils.getString(CarStatusUtils.applicationContext, "token_sp_name", "key_pre_ssoid") ?: ""

    /**
     * also stores the answer so the non-suspending getter can return it without blocking.
     */
    suspend fun isTeenAccount(): Boolean = repository.isTeenAccount().also { teenAccount = it }

    /**
     * Returns the cached answer if there is one. Otherwise it blocks the calling thread in
     * runBlocking until isTeenAccountCacheNonSuspendBody returns.
     */
    val isTeenAccountCacheNonSuspend: Boolean
        get() = teenAccount ?: runBlocking { isTeenAccountCacheNonSuspendBody() }

    /**
     * Nothing is cached, so every read blocks the calling thread.
     */
    val ssoidNotSuspend: String
        get() = runBlocking { getSsoidNotSuspendBody() }

    fun addLogoutCallback(callback: LogoutCallback) {
        callbacks.addIfAbsent(callback)
    }

    fun removeLogoutCallback(callback: LogoutCallback) {
        callbacks.remove(callback)
    }

    /**
     * Only resets the teen flag; the next read asks the repository again.
     */
    fun clearLoginState() {
        teenAccount = null
    }

    companion object {
        private const val TAG = "AccountManager"

        /**
         * Java sees this getter as sharedInstance(), next to the static getInstance().
         */
        @get:JvmName("sharedInstance")
        val instance: AccountManager by lazy(AccountManagerInstanceProvider)

        @JvmStatic
        fun getInstance(): AccountManager = instance
    }
}
