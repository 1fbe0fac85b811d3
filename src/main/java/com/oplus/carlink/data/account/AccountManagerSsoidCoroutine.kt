package com.oplus.carlink.data.account

/**
 * Coroutine body run by AccountManager.getSsoidNotSuspend — suspends on
 * [AccountManager.getSsoid] and returns the SSO user ID.
 *
 * AccountManager.getSsoidNotSuspend 中运行的协程体 — 挂起调用 getSsoid() 并返回 SSO 用户 ID。
 */
internal suspend fun AccountManager.getSsoidNotSuspendBody() = getSsoid()
