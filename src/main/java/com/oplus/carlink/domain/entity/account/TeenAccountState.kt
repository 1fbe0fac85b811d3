/*
 * Three-valued teen account state; isTeenAccount treats UNKNOWN the same as NOT_TEEN_ACCOUNT.
 */
package com.oplus.carlink.domain.entity.account

enum class TeenAccountState {
    IS_TEEN_ACCOUNT,
    NOT_TEEN_ACCOUNT,
    UNKNOWN;

    fun isTeenAccount(): Boolean {
        return this == IS_TEEN_ACCOUNT
    }

    companion object
}
