package repository

import com.oplus.carlink.domain.entity.account.LoginStatus

/**
 * The account calls both ways of reaching the account SDK answer: in this process
 * (AccountRepositoryImpl) or through the sub process (AccountRepositoryCrossProcessImpl).
 */
interface AccountRepository {
    suspend fun refreshToken(): String
    suspend fun getPreviousSsoid(): String
    suspend fun getDeviceId(): String
    suspend fun getSsoid(): String
    suspend fun isTeenAccount(): Boolean
    suspend fun getLoginStatus(): LoginStatus?
    suspend fun getToken(): String
    suspend fun isLogin(): Boolean

    /** Signs in; only the process that holds the SDK can. */
    suspend fun login(needGuestLogin: Boolean): Boolean = false

    /** Records a login state the caller learnt elsewhere; the in-process SDK keeps its own. */
    suspend fun updateLoginState(login: Boolean): Boolean = login
}
