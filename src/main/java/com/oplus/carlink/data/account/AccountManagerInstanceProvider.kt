package com.oplus.carlink.data.account

/**
 * Initializer for the lazily created companion instance of [AccountManager].
 *
 * [AccountManager] 伴生对象中延迟创建实例的初始化器。
 */
internal object AccountManagerInstanceProvider : () -> AccountManager {
    /** Creates a new [AccountManager]. */
    /** 创建新的 [AccountManager] 实例。 */
    override fun invoke(): AccountManager = AccountManager()
}
