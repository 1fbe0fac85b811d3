// Stand-in for the account SDK's loading state (com.platform.usercenter.basic.core.mvvm.Resource): loading,
// success with data, or error with code and message.
package com.platform.usercenter.basic.core.mvvm

class Resource<T>(val status: Status, val data: T?, val code: Int, val message: String?) {
    enum class Status { LOADING, SUCCESS, ERROR }

    companion object {
        @JvmStatic
        fun <T> loading(data: T?): Resource<T> = Resource(Status.LOADING, data, 0, null)

        @JvmStatic
        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data, 0, null)

        @JvmStatic
        fun <T> error(code: Int, message: String?, data: T?): Resource<T> = Resource(Status.ERROR, data, code, message)
    }
}
