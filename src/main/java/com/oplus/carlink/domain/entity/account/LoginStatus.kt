/*
 * Login status record with writable code, message and token, and identity fields fixed at
 * construction.
 */
package com.oplus.carlink.domain.entity.account

import androidx.annotation.Keep

@Keep
data class LoginStatus(
        var code: Int = -202,
        var msg: String? = null,
        var accessToken: String? = null,
        val brand: String? = null,
        val country: String? = null,
        val deviceId: String? = null,
        val idc: String? = null,
        val ssoid: String? = null,
        val isLogin: Boolean? = false,
        val teenAccountState: Boolean? = false) {
    /**
     * True for -202 (the default), -2007 or -2006, so a status built with the default code asks
     * for login.
     */
    fun isNeedShowLogin(): Boolean {
        return code == -202 || code == -2007 || code == -2006
    }

    /**
     * Text shows only code, msg, ssoid and isLogin; the token and other fields are left out.
     */
    override fun toString(): String {
        return "LoginStatus(code=$code, msg=$msg,ssoid=$ssoid,isLogin=$isLogin)"
    }
}
