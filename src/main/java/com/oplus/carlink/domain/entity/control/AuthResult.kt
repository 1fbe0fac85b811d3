/*
 * Reports an authentication outcome as a code from 1 to 4, with an optional, mutable message.
 */
package com.oplus.carlink.domain.entity.control

import androidx.annotation.Keep

@Keep
data class AuthResult(val code: Int, var msg: String = "") {
    companion object {
        const val AUTH_CANCEL = 1   // 用户取消
        const val AUTH_SUCCESS = 2  // 鉴权成功
        const val AUTH_FAILED = 3   // 鉴权失败
        const val AUTH_TIME_OUT = 4 // 鉴权超时
    }
}
