package com.oplus.carlink.data.account

/**
 * Initializer for the lazily resolved [AccountRepository] used by [AccountManager].
 *
 * [AccountManager] 中延迟获取 [AccountRepository] 的初始化器。
 */
internal object AccountRepositoryProvider : () -> AccountRepository {
    /** Returns the singleton [AccountRepository] instance. */
    override fun invoke(): AccountRepository = AccountRepository
}
