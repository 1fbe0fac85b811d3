package com.oplus.carlink.data.account

import com.oplus.carlink.domain.utils.LogUtils2
import com.platform.usercenter.account.ams.ILogoutCallback

/**
 * [ILogoutCallback] implementation registered by [AccountManager].
 *
 * When the account logs out, this callback:
 * 1. Clears cached login state via [AccountManager.clearLoginState]
 * 2. Notifies all callbacks registered in the manager
 *
 * [ILogoutCallback] 的实现，由 [AccountManager] 注册。
 * 账户登出时，清除缓存的登录状态并通知管理器中注册的所有回调。
 */
internal class AccountLogoutCallback(private val accountManager: AccountManager) : ILogoutCallback {
    /**
     * Login state is cleared before any listener runs, so a listener that reads the manager
     * already sees the logged-out state.
     */
    override fun onLogout() {
        LogUtils2.logDebugLong("AccountManager", "account logout!")
        accountManager.clearLoginState()
        // Each listener is called in turn on the SDK's calling thread.
        for (callback in accountManager.callbacks) {
            callback.onLogout()
        }
    }
}
