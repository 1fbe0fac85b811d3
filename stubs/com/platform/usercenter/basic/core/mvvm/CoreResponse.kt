// Stand-in for the account SDK's server answer (com.platform.usercenter.basic.core.mvvm.CoreResponse): the
// server's code, message and data; code 200 is success.
package com.platform.usercenter.basic.core.mvvm

class CoreResponse<T>(val code: Int, val message: String?, val data: T?) {
    val isSuccess: Boolean get() = code == SUCCESS

    companion object {
        const val SUCCESS = 200
    }
}
