package com.oplus.carlink.data.account

/**
 * Coroutine body run by AccountManager.isTeenAccountCacheNonSuspend — suspends on
 * [AccountManager.isTeenAccount] and returns whether the account is a teen account.
 *
 * AccountManager.isTeenAccountCacheNonSuspend 中运行的协程体 — 挂起调用 isTeenAccount()
 * 并返回是否为青少年账户。
 */
internal suspend fun AccountManager.isTeenAccountCacheNonSuspendBody() = isTeenAccount()
